/*
 * Estimates the key of a set of notes by building a 12-bin pitch-class weight vector and
 * correlating it with the major and minor key profiles at each of the 12 rotations. The three list
 * entry points turn their input into that vector (note counts for MIDI numbers and names, capped
 * durations for note events) and pass it to detectFromChroma. It picks the best of the 24 root and
 * mode pairs, derives a confidence from its lead over the runner-up, and builds the key name.
 * Lists with fewer than five usable items, or a vector that is not 12 long, give null.
 */
package com.alsanex.audio;

import java.util.ArrayList;
import java.util.List;

/**
 * 调式识别（Krumhansl-Schmuckler Key-Finding Algorithm）
 * <p>
 * 通过皮尔逊相关系数将音级向量
 * 与24个大小调（12大调 + 12小调）的 Krumhansl-Schmuckler 音级轮廓进行匹配，
 * 选择最高分调作为最可能调式。
 * <p>
 * 输入方式：
 *   detect(midiNotes)  - 原始 MIDI 音符列表
 *   detectFromNames(noteNames) - 音名字符串列表（如 "C", "D#", "F"）
 *   detectFromNotes(notes) - NoteEvent 列表（按时长加权）
 *   detectFromChroma(chroma) - 12 维音级向量
 * <p>
 * 输出：KeyResult 含调名、是否大调、根音pitchClass、相关分数、置信度
 */
public class KeyDetector {

    // Krumhansl-Schmuckler 大调音级轮廓（从主音起按半音排列）
    private static final double[] MAJOR_PROFILE = {
        6.35, 2.23, 3.48, 2.33, 4.38, 4.09, 2.52, 5.19, 2.39, 3.66, 2.29, 2.88
    };

    // Krumhansl-Schmuckler 小调音级轮廓
    private static final double[] MINOR_PROFILE = {
        6.33, 2.68, 3.52, 5.38, 2.6, 3.53, 2.54, 4.75, 3.98, 2.69, 3.34, 3.17
    };

    // 音名映射（C=0）
    private static final String[] PC_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /**
     * Fields are public and are set once by the constructor from detectFromChroma's results.
     */
    public static class KeyResult {
        public String keyName;      // "D大调" / "a小调" 等
        public int rootPc;          // 根音 pitch class (0-11)
        public boolean isMajor;     // 是否大调
        public double correlation;  // 最高相关系数（-1~1）
        public double confidence;   // 置信度（最高分 vs 第二高分的差距映射到0-1）

        public KeyResult(String keyName, int rootPc, boolean isMajor, double correlation, double confidence) {
            this.keyName = keyName;
            this.rootPc = rootPc;
            this.isMajor = isMajor;
            this.correlation = correlation;
            this.confidence = confidence;
        }
    }

    /**
     * 从原始 MIDI 音符列表识别调式。
     */
    public static KeyResult detect(List<Integer> midiNotes) {
        // Fewer than five notes gives null rather than a weak guess.
        if (midiNotes == null || midiNotes.size() < 5) return null;

        // 构造 chroma 向量（12维，每个音级计数）
        double[] chroma = new double[12];
        for (int note : midiNotes) {
            // The double modulo keeps negative MIDI numbers in 0-11, e.g. -1 becomes 11.
            int pc = ((note % 12) + 12) % 12;
            chroma[pc]++;
        }

        return detectFromChroma(chroma);
    }

    /**
     * 从 chroma 向量识别调式（传入每个音级的权重）
     */
    public static KeyResult detectFromChroma(double[] chroma) {
        // With an all-zero vector every correlation is 0, so the result is C major with confidence
        // 0.3.
        if (chroma == null || chroma.length != 12) return null;

        int bestRoot = 0;
        boolean bestMajor = true;
        double bestCorr = -Double.MAX_VALUE;

        // 24 种可能的 (root, mode) 组合
        for (int root = 0; root < 12; root++) {
            // rotated[i] is the weight of pitch class root+i, so bin 0 lines up with the profile's
            // tonic; e.g. root 2 puts D in bin 0.
            double[] rotated = rotateChroma(chroma, root);

            double majorCorr = pearson(rotated, MAJOR_PROFILE);
            // Strict > keeps the earliest candidate on ties: lower roots first, and major before
            // minor at the same root.
            if (majorCorr > bestCorr) { bestCorr = majorCorr; bestRoot = root; bestMajor = true; }

            double minorCorr = pearson(rotated, MINOR_PROFILE);
            if (minorCorr > bestCorr) { bestCorr = minorCorr; bestRoot = root; bestMajor = false; }
        }

        // 计算第二高分（用于置信度）
        double secondBest = -Double.MAX_VALUE;
        // All 24 correlations are computed again with only the winning pair blanked, so the
        // runner-up may be the same root in the other mode.
        for (int root = 0; root < 12; root++) {
            double[] rotated = rotateChroma(chroma, root);
            double majorCorr = pearson(rotated, MAJOR_PROFILE);
            double minorCorr = pearson(rotated, MINOR_PROFILE);
            // 跳过已选最优，取第二
            if (root == bestRoot && bestMajor) majorCorr = -Double.MAX_VALUE; else if (root == bestRoot && !bestMajor) minorCorr = -Double.MAX_VALUE;
            double second = Math.max(majorCorr, minorCorr);
            if (second > secondBest) secondBest = second;
        }

        // 差距映射到 0-1
        double confidence = Math.min(1, Math.max(0, (bestCorr - secondBest) * 5 + 0.3));

        // Confidence is the lead over the runner-up times 5 plus 0.3, clamped to 0-1; e.g. 0.82
        // against 0.76 gives 0.06 × 5 + 0.3 = 0.6, and a lead of 0.14 or more gives 1.
        String keyName = makeKeyName(bestRoot, bestMajor);
        return new KeyResult(keyName, bestRoot, bestMajor, bestCorr, confidence);
    }

    /**
     * 从音名字符串识别调式（已知音名,如 "C","D#","F" 的列表）
     */
    public static KeyResult detectFromNames(List<String> noteNames) {
        // Unparseable names are dropped by the pc > 0 filter, and detect checks the five-item
        // minimum again after that filtering.
        if (noteNames == null || noteNames.size() < 5) return null;
        List<Integer> midi = new ArrayList<>();
        for (String name : noteNames) {
            int pc = nameToMidi(name);
            if (pc > 0) midi.add(pc);
        }
        return detect(midi);
    }

    /**
     * 从 NoteEvent 列表识别调式（按时长加权）
     */
    public static KeyResult detectFromNotes(List<OfflineAnalyzer.NoteEvent> notes) {
        if (notes == null || notes.size() < 5) return null;
        double[] chroma = new double[12];
        for (OfflineAnalyzer.NoteEvent n : notes) {
            // Weights are durations capped at 1000 ms, with non-positive durations counted as 100
            // ms, so a 3000 ms note weighs the same as a 1000 ms one.
            if (n.midiNote < 0) continue;
            int pc = n.midiNote % 12;
            double dur = n.durationMs > 0 ? Math.min(n.durationMs, 1000) : 100;
            chroma[pc] += dur; // 按时长加权
        }
        return detectFromChroma(chroma);
    }

    // --- 内部工具 ---

    private static double pearson(double[] x, double[] y) {
        // Pearson correlation over the 12 bins; a flat input with zero variance returns 0 instead
        // of dividing by zero.
        int n = 12;
        double sx = 0, sy = 0;
        for (int i = 0; i < n; i++) { sx += x[i]; sy += y[i]; }
        double mx = sx / n, my = sy / n;
        double num = 0, dx = 0, dy = 0;
        for (int i = 0; i < n; i++) {
            num += (x[i] - mx) * (y[i] - my);
            dx += (x[i] - mx) * (x[i] - mx);
            dy += (y[i] - my) * (y[i] - my);
        }
        if (dx == 0 || dy == 0) return 0;
        return num / Math.sqrt(dx * dy);
    }

    private static double[] rotateChroma(double[] chroma, int root) {
        double[] out = new double[12];
        for (int i = 0; i < 12; i++) out[i] = chroma[(i + root) % 12];
        return out;
    }

    /**
     * Major keys use uppercase sharp names; minor keys use lowercase names with flats for pitch
     * classes 3 and 10.
     */
    private static String makeKeyName(int root, boolean major) {
        String[] majorNames = {"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
        String[] minorNames = {"c","c#","d","eb","e","f","f#","g","g#","a","bb","b"};
        return major ? majorNames[root] + "大调" : minorNames[root] + "小调";
    }

    /**
     * Reads an uppercase letter, any run of '#' (up one) and 'b' (down one), then an optional
     * octave defaulting to 4, and returns a MIDI number, e.g. "D#" gives 3 + 5 × 12 = 63 and "A3"
     * gives 57; any other first character gives -1.
     */
    private static int nameToMidi(String name) {
        if (name == null || name.isEmpty()) return -1;
        name = name.trim();
        if (name.isEmpty()) return -1;
        // 提取字母
        char ch = name.charAt(0);
        int noteVal = "CDEFGAB".indexOf(ch);
        if (noteVal < 0) return -1;
        int[] offsets = {0, 2, 4, 5, 7, 9, 11};
        int midi = offsets[noteVal];
        // 升降号
        int idx = 1;
        while (idx < name.length() && (name.charAt(idx) == '#' || name.charAt(idx) == 'b')) {
            if (name.charAt(idx) == '#') midi++;
            else midi--;
            idx++;
        }
        // 八度（缺省或无法解析时为 4）
        int oct = 4;
        if (idx < name.length()) {
            // A non-numeric tail is ignored and octave 4 is kept.
            try { oct = Integer.parseInt(name.substring(idx)); } catch (Exception e) {}
        }
        return midi + (oct + 1) * 12;
    }
}
