/*
 * Estimates the fundamental frequency of 2048-sample frames using the YIN method. Each frame
 * passes through differenceFunction, then the cumulative-mean normalisation, then
 * absoluteThreshold (which calls resolveOctave to weigh half and double lags), then parabolic
 * refinement and sampleRate / lag. After that, suppressOctaveJump may fold the result into the
 * previous frame's octave. buffer, the lag range and the stabiliser fields lastF0, lastTauRaw and
 * lastTauFixed are per-instance state shared by detectPitch and detectPitches, so each instance
 * should serve one frame sequence at a time. detectPitches rebinds the sample rate and clears the
 * stabiliser before scanning, while detectPitch never clears it; static helpers convert between
 * frequency, MIDI numbers and note names and smooth octave spikes in MIDI sequences.
 */
package com.alsanex.audio;

/**
 * YIN 基频估计器（适用于人声和乐器）
 * 
 * 基于 "YIN, a fundamental frequency estimator for speech and music" 实现。
 * 
 * 优势：
 * - 纯时域算法，无需 FFT
 * - 通过累积均值归一化差分函数抑制倍频误差
 * - 绝对阈值法（Absolute Threshold）选择候选滞后
 * - 抛物线插值获取亚采样精度
 * 
 * 使用：
 * 1. 构造时传入采样率
 * 2. 调用 {@link #setThreshold(double)} 可选调整绝对阈值（默认 0.15）
 * 3. 调用 {@link #detectPitch(short[])} 对单帧（2048 采样点）检测
 * 4. 或调用 {@link #detectPitches(float[], int)} 对整段音频逐帧检测
 */
public class YinPitchDetector {
    
    /** YIN 窗口/缓冲区大小 */
    private static final int BUFFER_SIZE = 2048;
    /** 帧步长（hop size）—— 离线分析时每次滑动 512 采样 */
    public static final int FRAME_STEP = 512;
    /** YIN CMNDF 窗口大小（tau 最大值） */
    private static final int YIN_WINDOW = BUFFER_SIZE / 2;
    
    /** Lite 档绝对阈值 */
    private static final double THRESHOLD_LITE = 0.30;
    /** Pro 档绝对阈值（更低 = 更严格，更少误检测） */
    private static final double THRESHOLD_PRO  = 0.15;

    /**
     * Used by absoluteThreshold; setThreshold clamps any change to 0.05..0.5.
     */
    private double threshold = THRESHOLD_PRO;

    /** 基频合法区间（Hz） */
    private static final double F0_MIN_HZ = 65.0;
    private static final double F0_MAX_HZ = 2000.0;
    /** 回退到全局最小 τ 时，要求 d[τ] < thr×此值才接受 */
    private static final double GLOBAL_MIN_RELAX = 1.0;
    /**
     * 倍频消歧：主候选 vs τ/2・2τ 的「凹陷深度」竞争时，备选须高出此量（CMNDF 归一化尺度上）
     */
    private static final double OCTAVE_RIVAL_MARGIN = 0.05;
    /**
     * 开窗：τ/2 处凹陷深度与主候选相差在此量内认为「打平」，允许用 τ 较小者（对应较高音）。
     */
    private static final double OCTAVE_TIE_EPS = 0.12;
    /** 本帧 F0 与上一帧相差接近整倍频（容差，半音）且置信度低于 OCTAVE_HOLD_CONF 时折回 */
    private static final double OCTAVE_JUMP_TOL_SEMI = 1.0;
    /**
     * Confidence is 1 minus the normalised difference at the chosen lag, so this limit corresponds
     * to a difference value above 0.15.
     */
    private static final double OCTAVE_HOLD_CONF = 0.85;

    private int sampleRate;
    private int minPeriod; // 对应 F0_MAX_HZ 的最小滞后
    private int maxPeriod; // 对应 F0_MIN_HZ 的最大滞后

    // 缓冲区
    private double[] buffer;
    private double[] diffBuffer;  // 差分缓冲区

    // 稳定器：上一帧的 F0，用于跨帧倍频抑制
    private double lastF0 = 0;
    /** 上一帧精修前的候选滞后 */
    private int lastTauRaw = -1;
    /** 上一帧精修后的滞后 */
    private int lastTauFixed = -1;

    /**
     * @param sampleRate 采样率（如 44100）
     */
    public YinPitchDetector(int sampleRate) {
        this.sampleRate = sampleRate;
        this.buffer = new double[BUFFER_SIZE];
        this.diffBuffer = new double[YIN_WINDOW];
        applyF0Range(sampleRate);
    }

    private void applyF0Range(int sr) {
        // Longest lag for the lowest frequency and shortest for the highest: 44100 Hz gives 678
        // and 22.
        maxPeriod = (int) Math.floor((double) sr / F0_MIN_HZ);
        minPeriod = Math.max(2, (int) Math.floor((double) sr / F0_MAX_HZ));
        // Keeps minPeriod below maxPeriod where possible, and never under 2, at very low sample
        // rates.
        if (minPeriod >= maxPeriod) {
            minPeriod = Math.max(2, maxPeriod - 1);
        }
    }

    /**
     * 窗口内取中值，与中值相差 ±12 整数倍半音的点拉回中值。
     *
     * @param midi   每帧整数 MIDI，负值为未检出/跳过
     * @param window 中值窗宽（帧数）
     */
    public static int[] collapseOctaveSpikes(int[] midi, int window) {
        // Null or empty input is returned as is, not copied.
        if (midi == null || midi.length == 0) return midi;

        // A window of 5 gives half 2 and five frames, fewer at the ends; a window of 1 or less
        // gives half 0, so nothing changes.
        final int half = Math.max(1, window) / 2;
        final int[] out = new int[midi.length];

        for (int i = 0; i < midi.length; i++) {
            final int lo = Math.max(0, i - half);
            final int hi = Math.min(midi.length - 1, i + half);
            final int L = hi - lo + 1;
            final int[] win = new int[L];
            for (int k = lo; k <= hi; k++) {
                win[k - lo] = midi[k];
            }
            // Insertion sort of the copy; for an even window, the upper middle value is taken as
            // the median.
            for (int k = 1; k < L; k++) {
                int key = win[k];
                int j = k - 1;
                while (j >= 0 && win[j] > key) {
                    win[j + 1] = win[j];
                    j--;
                }
                win[j + 1] = key;
            }
            final int median = win[L / 2];
            final int diff = midi[i] - median;
            final int q = Math.round(diff / 12.0f);
            // Only non-zero whole-octave offsets are candidates: with median 60, a value of 72
            // gives q = 1 and residue 0, while 71 leaves residue -1 and is kept.
            if (q == 0 || Math.abs(diff - q * 12) != 0) {
                out[i] = midi[i];
                continue;
            }
            // 仅当窗内 |note−中值|≤1 的点占多数时，才把八度跳变拍回中值
            int nearCount = 0;
            for (int k = lo; k <= hi; k++) {
                if (Math.abs(midi[k] - median) <= 1) nearCount++;
            }
            // A window of 60, 60, 72, 60, 61 has median 60 and four near points, and 4 × 2 ≥ 5, so
            // 72 becomes 60; negative entries take part in the median like any other value.
            if (nearCount * 2 >= L) {
                out[i] = median;
            } else {
                out[i] = midi[i];
            }
        }
        return out;
    }

    /**
     * Cumulative Mean Normalized Difference Function (CMNDF)
     * 
     * d'(tau) = d(tau) / [ (1/tau) * sum_{j=1}^{tau} d(j) ]
     * 
     * 其中 d(tau) = sum_{i=0}^{W-tau-1} (x[i] - x[i+tau])^2
     * 
     * d'(0) 定义为 1
     */
    private double[] cumulativeMeanNormalizedDifference(double[] diff) {
        double[] cmndf = new double[diff.length];
        cmndf[0] = 1.0;

        double runningSum = 0;
        for (int tau = 1; tau < diff.length; tau++) {
            runningSum += diff[tau];
            // A zero running sum means no difference up to this lag, as in silence, so 1 is used
            // instead of 0/0.
            if (runningSum <= 0) {
                cmndf[tau] = 1.0;
            } else {
                cmndf[tau] = diff[tau] / (runningSum / (double) tau);
            }
        }
        return cmndf;
    }

    /**
     * 计算差分函数 d(tau)
     * 
     * 只计算到 YIN_WINDOW 的滞后，避免越界
     */
    private double[] differenceFunction() {
        double[] diff = new double[YIN_WINDOW];
        for (int tau = 0; tau < YIN_WINDOW; tau++) {
            double sum = 0;
            // The sum covers BUFFER_SIZE - tau pairs, so fewer terms enter as the lag grows.
            for (int i = 0; i < BUFFER_SIZE - tau; i++) {
                double delta = buffer[i] - buffer[i + tau];
                sum += delta * delta;
            }
            diff[tau] = sum;
        }
        return diff;
    }

    /** 凹陷最小值（取 τ,τ±1 里较低者），略平滑 */
    private static double dipDepth(double[] d, int t) {
        double m = d[t];
        // Index 0 is not considered as a neighbour; the smallest of up to three values is
        // returned.
        if (t - 1 > 0) {
            m = Math.min(m, d[t - 1]);
        }
        if (t + 1 < d.length) {
            m = Math.min(m, d[t + 1]);
        }
        return m;
    }

    /**
     * 绝对阈值法寻找第一个低于阈值的局部最小值
     * 
     * 从 minPeriod 开始扫描，找到第一个 d'(tau) < threshold 的 tau
     * 若没有跌破阈值的点，则回退全局最小 tau。
     */
    public int absoluteThreshold(double[] cmndf) {
        // The scan stops at maxPeriod or at the 1024-entry array end, whichever comes first, so at
        // high sample rates lags near F0_MIN_HZ are out of reach.
        for (int tau = minPeriod; tau < maxPeriod && tau < cmndf.length; tau++) {
            if (cmndf[tau] < getThreshold()) {
                // Walks down to the bottom of the dip that first crossed the threshold; this walk
                // is limited only by the array length.
                while (tau + 1 < cmndf.length && cmndf[tau + 1] < cmndf[tau]) {
                    tau++;
                }
                // Stores the raw lag before octave resolution, and returns the resolved lag as the
                // result.
                return lastTauFixed = resolveOctave(cmndf, lastTauRaw = tau);
            }
        }
        int gm = globalMinTau(cmndf);
        // Fallback: the lowest value in range is accepted only if it is below threshold ×
        // GLOBAL_MIN_RELAX.
        if (gm > 0 && cmndf[gm] < getThreshold() * GLOBAL_MIN_RELAX) {
            return lastTauFixed = resolveOctave(cmndf, lastTauRaw = gm);
        }
        // No pitch found: both recorded lags become -1.
        lastTauRaw = -1;
        return lastTauFixed = -1;
    }

    /** f(τ) 在 [minPeriod, maxPeriod) 上的绝对最小值对应的 τ */
    public int globalMinTau(double[] cmndf) {
        // The last index is excluded; an empty range returns -1.
        final int hi = Math.min(maxPeriod, cmndf.length - 1);
        final int lo = Math.max(1, minPeriod);
        int best = -1;
        double bestVal = Double.MAX_VALUE;
        for (int tau = lo; tau < hi; tau++) {
            final double v = cmndf[tau];
            if (v < bestVal) {
                bestVal = v;
                best = tau;
            }
        }
        return best;
    }

    /**
     * 在 τ0 与 τ0×2、τ0/2 之间用 d(τ) 凹陷深度竞争，先消歧再插值。
     */
    public int resolveOctave(double[] cmndf, int tau0) {
        if (tau0 <= 0 || tau0 >= cmndf.length) {
            return tau0;
        }
        int best = tau0;
        // Integer halving rounds down, so an odd lag such as 201 is compared with 100.
        final int[] cand = {tau0 / 2, tau0 * 2};
        for (int t : cand) {
            if (t <= 0 || t < minPeriod || t >= maxPeriod || t >= cmndf.length) {
                continue;
            }
            final double dDeep = dipDepth(cmndf, t);
            // Compared with the current best, so a winning half lag also sets the bar for the
            // double lag: tau0 200 at 0.12 loses to a dip of 0.05 at 100, since 0.05 < 0.07.
            if (dDeep < cmndf[best] - OCTAVE_RIVAL_MARGIN) {
                best = t;
            }
        }
        if (best == tau0) {
            final int half = tau0 / 2;
            if (half <= 0 || half < minPeriod || half >= maxPeriod || half >= cmndf.length) {
                return best;
            }
            // Tie rule: the half lag, an octave higher, still wins if its dip is within 0.12 above
            // tau0's value; for example, 0.20 against 0.10 wins.
            if (!(dipDepth(cmndf, half) <= cmndf[best] + OCTAVE_TIE_EPS)) {
                return best;
            }
            return half;
        }
        return best;
    }

    /**
     * 抛物线插值获取亚采样精度
     * 
     * 已知三个点：
     *   d(tau-1), d(tau), d(tau+1)
     * 抛物线顶点：
     *   delta = 0.5 * (d(tau-1) - d(tau+1)) / (d(tau-1) - 2*d(tau) + d(tau+1))
     * 精确滞后：
     *   tauInterpolated = tau + delta
     */
    private double parabolicInterpolation(double[] cmndf, int tau) {
        // Edge lags have no neighbour on one side, so they stay integer.
        if (tau <= 0 || tau >= cmndf.length - 1) {
            return tau;
        }

        double s0 = cmndf[tau - 1];
        double s1 = cmndf[tau];
        double s2 = cmndf[tau + 1];

        double denom = s0 - 2 * s1 + s2;
        // Three collinear points have no vertex, so the integer lag is kept.
        if (Math.abs(denom) < 1e-12) {
            return tau;
        }

        // With values 0.3, 0.1 and 0.2, the denominator is 0.3 and delta is 0.5 × 0.1 / 0.3 ≈
        // 0.167.
        double delta = 0.5 * (s0 - s2) / denom;
        return tau + delta;
    }

    /**
     * 对单帧音频数据进行基频检测
     * 
     * @param samples 音频样本（short 格式），应至少 BUFFER_SIZE 个采样点
     * @return 基频估计结果，若未检测到返回 PitchResult.detected=false
     */
    public PitchResult detectPitch(short[] samples) {
        // 将 short 样本转换为 double，填充缓冲区
        for (int i = 0; i < BUFFER_SIZE && i < samples.length; i++) {
            // Positions past samples.length keep whatever the previous frame wrote.
            buffer[i] = samples[i] / 32768.0;
        }

        // 1. 计算差分函数
        double[] diff = differenceFunction();

        // 2. 计算 CMNDF
        double[] cmndf = cumulativeMeanNormalizedDifference(diff);

        // 3. 绝对阈值法选择滞后（含倍频消歧）
        int tau = absoluteThreshold(cmndf);

        if (tau == -1) {
            // Frequency 0 makes the result's midiNote -1.
            return new PitchResult(0, 0, false);
        }

        // 4. 抛物线插值
        double tauInterp = parabolicInterpolation(cmndf, tau);

        // 5. 转换为频率
        double frequency = sampleRate / tauInterp;

        // 6. 计算置信度（基于 CMNDF 最小值）
        double minVal = cmndf[tau];
        // Read at the integer lag, not the interpolated one.
        double confidence = 1.0 - minVal;  // 值越小置信度越高

        // 跨帧倍频稳定
        frequency = suppressOctaveJump(frequency, confidence);

        return new PitchResult(frequency, confidence, true);
    }

    /**
     * 与上一帧 F0 成倍频关系且置信度不高时，折回到上一帧所在八度。
     * 置信度高的八度跳变不处理；非正的 F0 原样返回，不更新状态。
     */
    public double suppressOctaveJump(double curF0, double confidence) {
        if (curF0 <= 0) {
            return curF0;
        }
        if (lastF0 > 0) {
            final double ratio = curF0 / lastF0;
            // Gives the interval in semitones, with k as the nearest whole number of octaves: 220
            // to 445 Hz gives about 12.2, so k = 1, and with confidence 0.8 the result is folded
            // to 222.5 Hz.
            final double st = (12.0 * Math.log(ratio) / Math.log(2.0));
            final double k = Math.round(st / 12.0);
            if (k != 0 && Math.abs(st - 12.0 * k) <= OCTAVE_JUMP_TOL_SEMI) {
                if (confidence < OCTAVE_HOLD_CONF) {
                    curF0 = curF0 * Math.pow(2.0, -k);
                }
            }
        }
        // The folded value becomes the reference for the next frame.
        lastF0 = curF0;
        return curF0;
    }

    /** 重置倍频稳定器的状态 */
    public void resetOctaveState() {
        lastF0 = 0;
        lastTauRaw = lastTauFixed = -1;
    }

    /** 最近一次精修前的 τ（-1=未检出） */
    public int getLastTauRaw() {
        return lastTauRaw;
    }

    /** 最近一次精修后的 τ（-1=未检出） */
    public int getLastTauFixed() {
        return lastTauFixed;
    }

    /**
     * 对整段音频逐帧进行基频检测
     * 
     * @param audioData   完整音频样本（float 归一化格式，如 [-1.0, 1.0]）
     * @param sampleRate  采样率
     * @return F0 数组，单位 Hz，未检测到为 0
     */
    public float[] detectPitches(float[] audioData, int sampleRate) {
        return detectPitches(audioData, sampleRate, null);
    }

    /**
     * 带进度的逐帧检测
     * 
     * @param audioData  完整音频样本
     * @param sampleRate 采样率
     * @param listener   可选进度回调，{@link ProgressListener#onYinProgress(int)}
     */
    public float[] detectPitches(float[] audioData, int sampleRate, ProgressListener listener) {
        this.sampleRate = sampleRate;
        // Lag bounds follow the sample rate given here, replacing the constructor's.
        applyF0Range(sampleRate);

        int totalSamples = audioData.length;
        // 44100 samples give (44100 - 2048) / 512 = 82 frames; a recording of exactly 2048 samples
        // gives 0, which is raised to 1, and that frame fits. Shorter input also yields one frame,
        // which the bounds check below leaves at 0.
        int numFrames = (totalSamples - BUFFER_SIZE) / FRAME_STEP;
        if (numFrames <= 0) {
            numFrames = 1;  // 至少返回一帧（可能全零）
        }

        resetOctaveState();
        float[] f0Array = new float[numFrames];
        int logStep = Math.max(1, numFrames / 10); // 每 10% 回调一次
        int lastReport = 0;

        for (int f = 0; f < numFrames; f++) {
            int offset = f * FRAME_STEP;
            if (offset + BUFFER_SIZE > totalSamples) {
                break;
            }

            // float → double 填充缓冲区
            for (int i = 0; i < BUFFER_SIZE; i++) {
                buffer[i] = audioData[offset + i];
            }

            // 差分函数 → CMNDF → 阈值法 → 插值
            double[] diff = differenceFunction();
            double[] cmndf = cumulativeMeanNormalizedDifference(diff);
            int tau = absoluteThreshold(cmndf);

            if (tau != -1) {
                double tauInterp = parabolicInterpolation(cmndf, tau);
                double frequency = sampleRate / tauInterp;
                double confidence = 1.0 - cmndf[tau];
                frequency = suppressOctaveJump(frequency, confidence);
                f0Array[f] = (float) frequency;
            } else {
                f0Array[f] = 0;
            }

            if (listener != null && f - lastReport >= logStep) {
                int percent = (int) ((f + 0f) / numFrames * 100);
                // Maps progress into 20..70: with 82 frames, reports come every 8 frames, and
                // frame 40 is 48% and reports 44; the last report stays below 70.
                listener.onYinProgress(20 + percent / 2);  // 映射到 20%→70% 区间
                lastReport = f;
            }
        }

        return f0Array;
    }

    /**
     * F0 → MIDI 音高换算
     * 
     * @param frequency 基频（Hz）
     * @return MIDI 整数值，无效返回 -1
     */
    public static int frequencyToMidiNote(double frequency) {
        if (frequency <= 0) return -1;
        // 440 Hz gives 69 and 261.63 Hz gives 60; the result is rounded to the nearest semitone.
        return (int) Math.round(69 + 12 * Math.log(frequency / 440.0) / Math.log(2));
    }

    /**
     * MIDI → 音名（C4, A4, etc）
     */
    public static String midiNoteToName(int midi) {
        if (midi < 0 || midi > 127) return "--";
        String[] names = {"C", "C#", "D", "D#", "E", "F",
                          "F#", "G", "G#", "A", "A#", "B"};
        // MIDI 60 gives octave 4 and "C4"; 69 gives "A4".
        int octave = (midi / 12) - 1;
        int note = midi % 12;
        return names[note] + octave;
    }

    /**
     * 设置绝对阈值
     * 限制在 0.05～0.5（默认 0.15，越小越严格）
     */
    public void setThreshold(double v) {
        // Out-of-range values are clamped; for example, 0.9 becomes 0.5.
        this.threshold = Math.max(0.05, Math.min(0.5, v));
    }
    private double getThreshold() {
        return threshold;
    }

    // === 内部类 ===

    public static class PitchResult {
        public final double frequency;      // 基频 Hz
        public final double confidence;     // 置信度 0~1
        public final boolean detected;      // 是否检测到音高
        public final long timestamp;        // 时间戳
        /** MIDI 音符编号 */
        public int midiNote;
        /** 相对最近半音的音分偏差，供曲线/前端展示 */
        public int centOffset;

        public PitchResult(double frequency, double confidence, boolean detected) {
            this.frequency = frequency;
            this.confidence = confidence;
            this.detected = detected;
            // Wall-clock time of construction, not of the audio frame.
            this.timestamp = System.currentTimeMillis();
            midiNote = YinPitchDetector.frequencyToMidiNote(frequency);
            // 相对 A4 的半音数
            int semitones = (int) Math.round(Math.log(frequency / 440.0) * 12.0 / Math.log(2.0));
            // The range corresponds to MIDI 12 through 119, and outside it the cent offset stays
            // 0; 445 Hz lies 0 semitones from A4 and gives about +20 cents.
            if (semitones >= -57 && semitones <= 50) {
                centOffset = (int) Math.round(
                        Math.log(frequency / (Math.pow(2.0, semitones / 12.0) * 440.0)) * 1200.0 / Math.log(2.0));
            } else {
                centOffset = 0;
            }
        }

        /**
         * 获取 MIDI 音符编号
         */
        public int getMidiNote() {
            return midiNote;
        }

        /**
         * 由 {@link #getMidiNote()} 得到的音名
         */
        public String getNoteName() {
            // Undetected results have midiNote -1 and so return "--".
            return midiNoteToName(getMidiNote());
        }

        @Override
        public String toString() {
            if (!detected) return "未检测到";
            return String.format("%.1fHz (%s) 置信度:%.2f",
                    frequency, getNoteName(), confidence);
        }
    }

    /** 外部进度监听（百分比） */
    public interface ProgressListener {
        void onYinProgress(int percent);
    }
}
