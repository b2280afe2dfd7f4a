/*
 * Classifies a sequence of hummed note onsets against a metronome tempo as steady, unsteady, or a
 * deliberate gradual tempo change. analyze turns the gaps between consecutive onsets into beat
 * intervals, derives from them a median tempo, a running drift series, an overall drift
 * percentage, a per-beat drift rate and the coefficient of variation, then picks a state and
 * summary from these in a fixed order of checks. isUnidirectional, mean and median are stateless
 * helpers over the interval array.
 */
package com.alsanex.audio;

import java.util.Arrays;
import java.util.List;

/**
 * 内心节拍判型
 * <p>
 * 比较"目标速度（节拍器）"和"实际速度（用户哼唱）"之间的关系，
 * 判断用户节拍的变化属于：
 * <ul>
 *   <li><b>稳定</b>：节拍间隔变异系数很小</li>
 *   <li><b>技术不稳</b>：节拍间隔波动大且无一致方向</li>
 *   <li><b>情感表达</b>：全程系统性加速或减速，
 *       属于有意的表达策略，不应按技术错误扣分</li>
 * </ul>
 * <p>
 * 算法：
 * 1. 计算每拍间隔 → 得到实际 BPM（中位数，去抖）
 * 2. 计算累计漂移：逐拍变化多数同向且每拍漂移明显 → 情感表达
 * 3. 计算 CV（变异系数）：CV 越小稳定性越高
 * 4. 综合判定 → 状态 + 改进描述
 */
public class InnerTempo {

    /**
     * Filled by analyze; on the two early returns only targetBpm, state and summary are set.
     */
    public static class TempoResult {
        public String state;             // "稳定" / "技术不稳" / "情感表达" / "样本不足" / "参数无效"
        public int targetBpm;            // 目标BPM（节拍器设置）
        public int actualBpm;            // 实际BPM（哼唱中位估计）
        public double driftPercent;      // 总时长相对目标时长的漂移百分比
        public double driftRatePerBeat;  // 每拍的漂移率（ms），正=减速，负=加速
        public double cv;                // 变异系数（节拍间隔不稳定性）
        public double stability;         // 稳定性评分（0-100）
        public String summary;           // 综合评语
        public boolean unidirectional;   // 是否单向加速/减速（情感表达特征）

        /**
         * Gives an empty string instead of null when no summary was set.
         */
        public String getSummary() { return summary == null ? "" : summary; }
    }

    /**
     * @param targetBpm      节拍器目标速度（BPM）
     * @param onsetMsList    用户哼唱的音符起始时间（ms，绝对时间戳）
     */
    public static TempoResult analyze(int targetBpm, List<Long> onsetMsList) {
        TempoResult r = new TempoResult();
        r.targetBpm = targetBpm;

        // The sample-count check runs before the tempo check, so a short list reports 样本不足 even
        // when the target BPM is invalid.
        if (onsetMsList == null || onsetMsList.size() < 5) {
            r.state = "样本不足";
            r.summary = "音符太少，无法分析内心节拍（至少需要5个音符）";
            return r;
        }

        if (targetBpm <= 0) {
            r.state = "参数无效";
            r.summary = "目标速度无效，请先设置节拍器";
            return r;
        }

        // Expected gap between beats, e.g. 120 BPM gives 500 ms.
        double targetIntervalMs = 60000.0 / targetBpm;

        // 1. 计算每拍间隔
        double[] intervals = new double[onsetMsList.size() - 1];
        for (int i = 0; i < intervals.length; i++) {
            intervals[i] = onsetMsList.get(i + 1) - onsetMsList.get(i);
            // Zero or negative gaps from repeated or out-of-order timestamps take the target
            // interval, so they add no drift and the median cannot be zero.
            if (intervals[i] <= 0) intervals[i] = targetIntervalMs; // 兜底
        }

        // 2. 实际 BPM 估计（中位数）
        double actualIntervalMs = median(intervals);
        // The median ignores a single stray gap, e.g. intervals 480, 500, 520, 900 give 510 ms and
        // 118 BPM.
        r.actualBpm = (int) Math.round(60000.0 / actualIntervalMs);

        // 3. 累计漂移（逐拍实际 vs 理论累计）
        double[] cumulativeDrift = new double[intervals.length];
        double runningDrift = 0;
        for (int i = 0; i < intervals.length; i++) {
            // After beat i this is actual elapsed time minus expected time so far; positive means
            // the user is running behind, i.e. slower.
            runningDrift += intervals[i] - targetIntervalMs;
            cumulativeDrift[i] = runningDrift;
            Math.abs(intervals[i] - targetIntervalMs);
        }

        // 4. 漂移百分比（实际总时长 vs 总理论时长）
        double totalExpected = intervals.length * targetIntervalMs;
        double totalActual = 0;
        for (double iv : intervals) totalActual += iv;
        // e.g. four intervals against a 500 ms target that sum to 2100 ms give +5%.
        r.driftPercent = (totalActual - totalExpected) / totalExpected * 100.0;

        // 5. 漂移率（每拍）：最终累计漂移 / 拍数
        double n = intervals.length;
        // The last cumulative drift equals totalActual minus totalExpected, so this is the average
        // lateness per beat, e.g. +100 ms over 4 beats gives +25 ms per beat.
        r.driftRatePerBeat = cumulativeDrift[intervals.length - 1] / n;

        // 6. 变异系数 CV（标准差/均值）—— 稳定性指标
        double mean = mean(intervals);
        double variance = 0;
        for (double iv : intervals) variance += (iv - mean) * (iv - mean);
        // Population standard deviation, dividing by the interval count rather than count minus
        // one.
        double std = Math.sqrt(variance / n);
        r.cv = mean > 0 ? std / mean : 1.0;

        // 7. 稳定性评分（0-100）：CV=0→100，CV=0.3→25，CV=1→0
        r.stability = Math.max(0, Math.min(100, 100 - r.cv * 250));

        // 8. 单向漂移判定：累计漂移的逐拍变化超过 80% 同向 → 单向
        boolean isUnidirectional = isUnidirectional(cumulativeDrift);
        r.unidirectional = isUnidirectional;

        // 9. 综合判定
        if (r.cv < 0.05) {
            // 非常稳定，无论方向都是稳定
            r.state = "稳定";
            r.summary = String.format("内心节拍稳定！实际%s BPM（目标%s BPM），偏差仅%.1f%%",
                    r.actualBpm, r.targetBpm, Math.abs(r.driftPercent));
        } else if (isUnidirectional && Math.abs(r.driftRatePerBeat) > targetIntervalMs * 0.02) {
            // 单向加速/减速且变化明显 → 情感表达
            String dir = r.driftRatePerBeat > 0 ? "渐慢(ritardando)" : "渐快(accelerando)";
            r.state = "情感表达";
            r.summary = String.format("检测到%s处理（%.1fms/拍），属于有意的情感表达而非技术不稳。稳定性%.0f分",
                    dir, Math.abs(r.driftRatePerBeat), r.stability);
        } else {
            // 随机波动 → 技术不稳
            r.state = "技术不稳";
            r.summary = String.format("内心节拍不稳（CV=%.3f，稳定性%.0f分）。建议先用节拍器建立稳定速度记忆，再脱开练习。",
                    r.cv, r.stability);
        }
        return r;
    }

    /**
     * Each step of the cumulative series is one interval's deviation from target, so this counts
     * late versus early beats from the second interval on, ignoring exact hits; it needs at least
     * 3 values and strictly more than 80% one way, so 9 of 10 passes while 8 of 10 does not.
     */
    private static boolean isUnidirectional(double[] cumDrift) {
        if (cumDrift.length < 3) return false;
        int up = 0, down = 0;
        for (int i = 1; i < cumDrift.length; i++) {
            double d = cumDrift[i] - cumDrift[i-1];
            if (d > 0) up++;
            else if (d < 0) down++;
        }
        int total = up + down;
        if (total == 0) return false;
        // 超过 80% 同方向 → 单向
        return Math.max(up, down) / (double) total > 0.8;
    }

    /**
     * Returns 0 for an empty array.
     */
    private static double mean(double[] a) {
        double s = 0;
        for (double v : a) s += v;
        return a.length > 0 ? s / a.length : 0;
    }

    /**
     * Sorts a copy so the caller's interval order, which the drift series depends on, stays
     * intact; even lengths average the two middle values.
     */
    private static double median(double[] a) {
        double[] copy = a.clone();
        Arrays.sort(copy);
        int n = copy.length;
        return n % 2 == 1 ? copy[n/2] : (copy[n/2-1] + copy[n/2]) / 2.0;
    }
}
