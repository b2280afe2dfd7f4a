package com.alsanex.audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 音准分析：把一段按帧采到的音高（相对目标 midi 的音分）判成音准结果。
 *
 * <p>规则：
 * <ol>
 *   <li><b>掐头去尾</b>：只留相对毫秒 ≥ {@link #掐头毫秒}、且不晚于最后一帧前 {@link #掐尾毫秒} 的帧。</li>
 *   <li><b>帧数下限</b>：留下的帧少于 {@link #最少有效帧} → 不评。</li>
 *   <li><b>时长下限</b>：留下的帧覆盖时长 &lt; {@link #最短中段毫秒} → 不评。</li>
 *   <li><b>差太远</b>：中位音分不在整数个八度附近、且 |中位音分| &gt; {@link #差太远音分} → 不评。</li>
 *   <li><b>稳定性</b>：音分对中位的 MAD &gt; {@link #稳定门限MAD} → 不评。</li>
 *   <li><b>音准</b>：中位音分、均值音分、最小二乘走向斜率（音分/秒）、首尾各 1/3 段的中位音分。</li>
 * </ol>
 *
 * <p>{@link 采集} 逐帧采集：置信低于 {@link #置信门限} 的帧丢弃，|音分| &gt; 1200 的帧丢弃。
 */
public final class 音准分析 {

    /** 稳定阈：有效帧中位绝对偏差（MAD） &gt; 此值视为「不稳」→ 不评。 */
    public static final double 稳定门限MAD = 60.0;
    /** 准 的音分阈：|中位音分| ≤ 此 → 判准。 */
    public static final double 准_音分 = 10.0;
    /** 略有 的音分阈：|中位音分| ≤ 此 → 略偏。 */
    public static final double 略有_音分 = 25.0;
    /** 走向 的斜率阈（音分/秒）：斜率 ≥ 此 → 越拉越高，≤ 负此值 → 越拉越低。 */
    public static final double 走向_音分每秒 = 15.0;
    /** 中位音分不在整数个八度附近、且 |中位音分| &gt; 此值 → 不评（可能不是目标音）。 */
    public static final double 差太远音分 = 250.0;
    /**
     * Cents tolerance around a whole nonzero octave. Both 判 and 音准话 use it, so the "check the
     * register" case stays consistent between them. For example, a median of 1180 gives 整八度 = 1
     * and 区内分 = -20, so it is reported as one octave high. A median of 260 gives 整八度 = 0, so it
     * falls through to the 差太远 check instead.
     */
    public static final double 一区间容差 = 50.0;
    /** 掐头：相对毫秒小于此的帧剔除。 */
    public static final long 掐头毫秒 = 300L;
    /** 掐尾：晚于最后一帧前此时长的帧剔除。 */
    public static final long 掐尾毫秒 = 300L;
    /** 置信门限：{@code confidence &lt; 此} 整帧剔除。 */
    public static final double 置信门限 = 0.55;
    /** 时长下限：有效帧覆盖时长 &lt; 此（毫秒）→ 不评。 */
    public static final long 最短中段毫秒 = 600L;
    /** 默认 a4（Hz）：a4 不在 (400, 480) 之间时用它。 */
    public static final double A4_默认 = 440.0;
    /** 最少有效帧数：少于此视为样本不足 → 不评。 */
    public static final int 最少有效帧 = 8;

    private 音准分析() {}

    // ════════════════════════════════════════════════════════════════════
    //  判 结果值
    // ════════════════════════════════════════════════════════════════════

    /**
     * {@link #判} 的结果。{@link #有效} false 时各音分字段为零、{@link #不评原因} 说明原因。
     */
    public static final class PitchCheckResult {
        /** 目标 midi。 */
        public final int midi;
        /** 是否有效评分（false=不评，如时长过短/差太远/太抖）。 */
        public final boolean 有效;
        /** 不评原因；有效时为空串。 */
        public final String 不评原因;
        /** 有效帧数。 */
        public final int 有效帧数;
        /** 有效帧中位音分。负=偏低、正=偏高、±10 内视为准。 */
        public final double 中位音分;
        /** 有效帧均值音分（参考；不用来判准/走向）。 */
        public final double 均值音分;
        /** 最小二乘走向斜率（音分/秒）；正=越拉越高、负=越拉越低、绝对值小视为稳。 */
        public final double 走向斜率;
        /** 首段（前 1/3）中位音分。 */
        public final double 首段音分;
        /** 尾段（后 1/3）中位音分。 */
        public final double 尾段音分;

        public PitchCheckResult(int midi, boolean 有效, String 不评原因,
                          int 有效帧数, double 中位音分, double 均值音分, double 走向斜率,
                          double 首段音分, double 尾段音分) {
            this.midi = midi;
            this.有效 = 有效;
            this.不评原因 = 不评原因;
            this.有效帧数 = 有效帧数;
            this.中位音分 = 中位音分;
            this.均值音分 = 均值音分;
            this.走向斜率 = 走向斜率;
            this.首段音分 = 首段音分;
            this.尾段音分 = 尾段音分;
        }

        // 偏离度：有效时为中位音分绝对值；{@code 有效=false} 时 = -1 表示不可比。
        public double 偏离度() {
            // -1 is a sentinel that no valid result can produce, because valid results are always
            // ≥ 0.
            return 有效 ? Math.abs(中位音分) : -1.0;
        }

        /** 走向话：≥ 走向_音分每秒 → {@code "越拉越高"} / ≤ 负阈 → {@code "越拉越低"} / 其他 {@code "很稳"}；不评 =&gt; 空串。 */
        public String 走向话() {
            if (!有效) return "";
            if (走向斜率 >= 走向_音分每秒) return String.format("越拉越高（%.0f 音分/秒）", 走向斜率);
            if (走向斜率 <= -走向_音分每秒) return String.format("越拉越低（%.0f 音分/秒）", 走向斜率);
            return "很稳";
        }

        /**
         * 音准话：整数个八度附近 → {@code "高了一个八度（先确认音区，不是音准问题）"} 类；
         * |中位音分| ≤ {@link #准_音分} → {@code "准"} / ≤ {@link #略有_音分} → {@code "略偏高X 音分"}
         * / 其他 → {@code "偏高Y 音分"}。
         */
        public String 音准话() {
            if (!有效) return "本次不评";
            double o = Math.abs(中位音分);
            // 一个八度先确认音区
            long 整八度 = Math.round(中位音分 / 1200.0);
            double 区内分 = 中位音分 - 整八度 * 1200.0;
            if (整八度 != 0 && Math.abs(区内分) <= 一区间容差) {
                String 八 = Math.abs(整八度) == 1 ? "一个八度" : Math.abs(整八度) + " 个八度";
                return (整八度 > 0 ? "高了" : "低了") + 八 + "（先确认音区，不是音准问题）";
            }
            // A median of exactly 0 picks "偏低", but it always returns "准" before the label is
            // used.
            String 向 = 中位音分 > 0 ? "偏高" : "偏低";
            if (o <= 准_音分) return "准";
            if (o <= 略有_音分) return "略" + 向 + String.format("%.0f 音分", o);
            return 向 + String.format("%.0f 音分", o);
        }

        @Override
        public String toString() {
            if (!有效) return "midi=" + midi + " 不评(" + 不评原因 + ")";
            return String.format("midi=%d 中位%.1f分 走向%.1f分/秒 帧%d 首%.1f 尾%.1f",
                    midi, 中位音分, 走向斜率, 有效帧数, 首段音分, 尾段音分);
        }
    }

    // ════════════════════════════════════════════════════════════════════
    //  核心 判
    // ════════════════════════════════════════════════════════════════════

    /**
     * 判一段帧序列是否跟准目标 midi。
     *
     * <p><b>输入</b>：
     * <ul>
     *   <li>{@code 目标midi}：目标音的 midi（如 69={@code A4}）。</li>
     *   <li>{@code 帧序列}：帧 {@code (毫秒, 音分, 置信)}，毫秒相对采集起点。</li>
     * </ul>
     */
    public static PitchCheckResult 判(int 目标midi, List<Frame> 帧序列) {
        if (帧序列 == null || 帧序列.isEmpty()) {
            return new PitchCheckResult(目标midi, false, "没听到声音", 0,
                    0.0, 0.0, 0.0, 0.0, 0.0);
        }
        // 顺序保证（喂入的帧会乱序时也安全）
        List<Frame> 按时 = new ArrayList<>(帧序列);
        // The sort runs on a copy, so the caller's list, which can be 采集's internal 帧表, keeps
        // its order. List.sort is stable, so frames with equal timestamps keep their feed order.
        按时.sort(音准分析::compareTime);

        // 1. 掐头去尾（头按相对起点的毫秒，尾按最后一帧）
        Frame 尾 = 按时.get(按时.size() - 1);
        long 起点 = 掐头毫秒;
        // The head cut is measured from time 0 and the tail cut from the last frame. If the last
        // frame is before 600 ms, 终点 is below 起点 and no frame survives.
        long 终点 = 尾.毫秒 - 掐尾毫秒;
        List<Frame> 中段 = new ArrayList<>();
        for (Frame f : 按时) {
            if (f.毫秒 >= 起点 && f.毫秒 <= 终点) 中段.add(f);
        }
        if (中段.size() < 最少有效帧) {
            // This message reports the last frame's time, not the span of the kept frames.
            return new PitchCheckResult(目标midi, false,
                    String.format("有效声音太短（%.1f 秒）", 尾.毫秒 / 1000.0), 中段.size(), 0.0, 0.0, 0.0, 0.0, 0.0);
        }
        // 2. 覆盖时长下限（中段首尾间隔 必须 ≥ 最短中段毫秒）
        long 覆盖毫秒 = 中段.get(中段.size() - 1).毫秒 - 中段.get(0).毫秒;
        if (覆盖毫秒 < 最短中段毫秒) {
            return new PitchCheckResult(目标midi, false,
                    String.format("有效声音太短（%.1f 秒）", 覆盖毫秒 / 1000.0), 中段.size(), 0.0, 0.0, 0.0, 0.0, 0.0);
        }
        // 3. 音准三要素：中位/均值/走向(最小二乘)
        double[] 音分数组 = new double[中段.size()];
        for (int i = 0; i < 中段.size(); i++) 音分数组[i] = 中段.get(i).音分;
        double 中位 = 中位数(音分数组);
        double 均值 = 均值(音分数组);
        double 斜率 = 斜率(中段);

        // 4. 一个八度"先确认音区"
        long 整八度 = Math.round(中位 / 1200.0);
        double 区内分 = 中位 - 整八度 * 1200.0;
        // This branch is left empty on purpose. An octave error is still graded here and reported
        // by 音准话, and only non-octave medians beyond 差太远音分 are rejected. Because 采集 drops
        // frames with |cents| > 1200, 整八度 can only be -1, 0 or 1 for captured frames.
        if (整八度 != 0 && Math.abs(区内分) <= 一区间容差) {
            // 整数个八度附近：不在这里拒评，由音准话报八度
        } else if (Math.abs(中位) > 差太远音分) {
            return new PitchCheckResult(目标midi, false,
                    String.format("听到的音和目标差了 %.0f 音分 —— 先确认拉的是不是这个音", Math.abs(中位)), 中段.size(), 0.0, 0.0, 0.0, 0.0, 0.0);
        }

        // 5. 稳定性：MAD > 门限 → 不评
        double mad = MAD(音分数组, 中位);
        if (mad > 稳定门限MAD) {
            return new PitchCheckResult(目标midi, false,
                    String.format("听到的声音不稳（跳动 %.0f 音分）—— 拉稳一点，或离麦克风近一点", mad), 中段.size(), 0.0, 0.0, 0.0, 0.0, 0.0);
        }

        // 6. 端点（首段 / 尾段 切片中位）
        int 段长 = Math.max(1, 中段.size() / 3);
        double 首段音分 = 中位数(取(中段, 0, 段长));
        double 尾段音分 = 中位数(取(中段, 中段.size() - 段长, 中段.size()));

        return new PitchCheckResult(目标midi, true, "", 中段.size(),
                中位, 均值, 斜率, 首段音分, 尾段音分);
    }

    private static int compareTime(Frame a, Frame b) {
        return Long.compare(a.毫秒, b.毫秒);
    }

    private static double[] 取(List<Frame> lst, int from, int to) {
        int f = Math.max(0, from);
        int t = Math.min(lst.size(), to);
        // An empty or inverted range still yields one value, the clamped frame at from, so 中位数
        // never gets an empty array here.
        if (t <= f) return new double[]{lst.get(Math.max(0, Math.min(lst.size() - 1, from))).音分};
        double[] out = new double[t - f];
        for (int i = f; i < t; i++) out[i - f] = lst.get(i).音分;
        return out;
    }

    /**
     * 多个音的整体评语：取有效结果中位音分的中位数，说整体偏高/偏低；
     * {@code 调音偏差音分} 非 NaN 且 |值| &gt; 10 时，再提示先调琴。
     */
    public static String 整体话(double 调音偏差音分, List<PitchCheckResult> 结果表) {
        List<Double> 有效中位 = new ArrayList<>();
        for (PitchCheckResult 结果 : 结果表) {
            if (结果.有效) {
                有效中位.add(结果.中位音分);
            }
        }
        if (有效中位.isEmpty()) {
            return "这次没测到有效的声音 ⇒ 整体偏高/偏低「不评」（不是「没问题」）。";
        }
        int 个数 = 有效中位.size();
        double[] 音分数组 = new double[个数];
        for (int i = 0; i < 个数; i++) 音分数组[i] = 有效中位.get(i);
        double 整体中位 = 中位数(音分数组);
        StringBuilder sb = new StringBuilder();
        if (Math.abs(整体中位) <= 准_音分) {
            sb.append("整体是准的");
        } else {
            sb.append("整体");
            sb.append(整体中位 > 0.0 ? "偏高 " : "偏低 ");
            sb.append(String.format("%.0f", Math.abs(整体中位)));
            sb.append(" 音分");
        }
        sb.append("（").append(个数).append(" 个音的有效测量）");
        // NaN means no tuning offset was measured, and the hint is then skipped.
        if (!Double.isNaN(调音偏差音分) && Math.abs(调音偏差音分) > 准_音分) {
            sb.append("。★ 你在调音那一步就");
            sb.append(调音偏差音分 > 0.0 ? "偏高 " : "偏低 ");
            sb.append(String.format("%.0f", Math.abs(调音偏差音分)));
            sb.append(" 音分 ⇒ 先调琴，再练音准");
        }
        return sb.toString();
    }

    // ════════════════════════════════════════════════════════════════════
    //  公用数学（中位数/均值/MAD/斜率/音分）
    // ════════════════════════════════════════════════════════════════════

    /** hz → 相对目标 midi 的音分（a4={@link #A4_默认}）。hz ≤ 0 → {@link Double#NaN}。 */
    public static double 音分(double hz, int midi) {
        return 音分(hz, midi, A4_默认);
    }

    /** hz → 相对目标 midi 的音分（带 a4）。 */
    public static double 音分(double hz, int midi, double a4) {
        if (hz <= 0) return Double.NaN;
        return 1200.0 * Math.log(hz / midiToHz(midi, a4)) / Math.log(2.0);
    }

    /** midi → hz（a4={@link #A4_默认}）。 */
    public static double midiToHz(int midi) {
        return midiToHz(midi, A4_默认);
    }

    /** (midi, a4) → hz；a4 不在 (400, 480) 之间时用 {@link #A4_默认}。 */
    public static double midiToHz(int midi, double a4) {
        // The comparisons are negated so that NaN also falls back to the default.
        if (!(a4 > 400.0) || !(a4 < 480.0)) a4 = A4_默认;
        return a4 * Math.pow(2.0, (midi - 69) / 12.0);
    }

    /** {@code double[]} 求中位；空数组 → {@link Double#NaN}。 */
    public static double 中位数(double[] arr) {
        if (arr.length == 0) return Double.NaN;
        // The copy keeps the caller's array unsorted.
        double[] a = Arrays.copyOf(arr, arr.length);
        Arrays.sort(a);
        if (a.length % 2 == 1) return a[a.length / 2];
        // For an even length, the two middle values are averaged. For example, {1, 3, 5, 7} gives
        // 4.
        return (a[a.length / 2 - 1] + a[a.length / 2]) / 2.0;
    }

    /** 中位绝对偏差：{@code MAD = median(|x_i − 中位|)} */
    public static double MAD(double[] arr, double 中位) {
        if (arr.length == 0) return Double.NaN;
        double[] dev = new double[arr.length];
        for (int i = 0; i < arr.length; i++) dev[i] = Math.abs(arr[i] - 中位);
        return 中位数(dev);
    }

    public static double 均值(double[] arr) {
        if (arr.length == 0) return Double.NaN;
        double s = 0;
        for (double x : arr) s += x;
        return s / arr.length;
    }

    /** 最小二乘走向斜率，单位「音分/秒」（毫秒按秒换）。点数 &lt; 3 或时间跨度极小 → 0。 */
    public static double 斜率(List<Frame> f) {
        int n = f.size();
        if (n < 3) return 0.0;
        double sx = 0, sy = 0, sxx = 0, sxy = 0;
        for (Frame fr : f) {
            // Times are converted to seconds so that the slope comes out in cents per second.
            double t = fr.毫秒 / 1000.0;
            double y = fr.音分;
            sx += t; sy += y; sxx += t * t; sxy += t * y;
        }
        // The denominator is zero when all frames share one timestamp, and then the slope is
        // reported as 0.
        double denom = n * sxx - sx * sx;
        if (Math.abs(denom) < 1e-9) return 0.0;
        return (n * sxy - sx * sy) / denom;
    }

    /** 一帧：相对采集起点的毫秒、相对目标的音分、置信。 */
    public static final class Frame {
        public final long 毫秒;
        public final double 音分;
        public final double 置信;

        public Frame(long 毫秒, double 音分, double 置信) {
            this.毫秒 = 毫秒;
            this.音分 = 音分;
            this.置信 = 置信;
        }
    }
    // ════════════════════════════════════════════════════════════════════
    //  采集 —— 逐帧采集
    // ════════════════════════════════════════════════════════════════════

    /**
     * 逐帧采集器。{@link #喂(long, double, double)} 每帧过置信过滤、音分换算后存入帧表；
     * {@link #判()} 对已采集的帧做判定。
     */
    public static final class 采集 {
        private final int 目标midi;
        private final List<Frame> 帧表 = new ArrayList<>();
        private long 起点毫秒 = -1L;
        private double a4Hz = A4_默认;

        public 采集(int 目标midi) {
            this.目标midi = 目标midi;
        }

        public 采集(int 目标midi, double a4Hz) {
            this.目标midi = 目标midi;
            // NaN fails both comparisons, so it also falls back to the default.
            this.a4Hz = (a4Hz > 400.0) && (a4Hz < 480.0) ? a4Hz : A4_默认;
        }

        /** 喂一帧音高；首帧时间作为起点，置信低于 {@link #置信门限} 或 |音分| &gt; 1200 直接扔。 */
        public void 喂(long 毫秒, double hz, double confidence) {
            // The start is fixed on the first call, even if that frame is then rejected for low
            // confidence. All later frames are relative to it.
            if (起点毫秒 < 0) 起点毫秒 = 毫秒;
            if (confidence < 置信门限) return;
            double 分 = 音分(hz, 目标midi, a4Hz);
            // hz ≤ 0 gives NaN and is dropped here along with anything beyond one octave.
            if (Double.isNaN(分) || Math.abs(分) > 1200.0) return;
            帧表.add(new Frame(毫秒 - 起点毫秒, 分, confidence));
        }

        /** 最后一个有效帧的相对毫秒；无帧为 0。 */
        public long 已录毫秒() {
            return 帧表.isEmpty() ? 0 : 帧表.get(帧表.size() - 1).毫秒;
        }

        /** 当前有效帧（已过置信门/音区）数。 */
        public int 帧数() {
            return 帧表.size();
        }

        /** 已采集的帧表（内部列表本身）。 */
        public List<Frame> 帧表() {
            // This returns the live list, not a copy. Changes made through it affect later 判
            // calls.
            return 帧表;
        }

        /** 最近一个有效帧的音分；无帧为 NaN。 */
        public double 最近音分() {
            return 帧表.isEmpty() ? Double.NaN : 帧表.get(帧表.size() - 1).音分;
        }

        /** 按已采集的帧判定；可多次调用。 */
        public PitchCheckResult 判() {
            return 音准分析.判(目标midi, 帧表);
        }
    }
}
