/*
 * Scores how closely a user's pitch sequence follows a reference sequence using dynamic time
 * warping, and maps each reference note to a user note index. alignCents and alignDiscrete fill a
 * cumulative-cost table with two rolling rows, take its last cell, divide by n+m and turn that
 * average into a 0-100 score in a DtwScore. alignPath keeps the whole table so it can walk back
 * from the last cell, then scales the matched indices back to the original lengths and fills gaps
 * from neighbours. All three pass long inputs through downsample before building any table.
 */
package com.alsanex.audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 序列对齐评分（DTW）
 * <p>
 * 用户唱 vs 标准旋律的时间无法精确同步，需要用动态规划找最优对齐。
 * 每个点的"距离"是音高差，得分由平均累积距离换算。
 */
public final class DtwAligner {

    private DtwAligner() {}

    /**
     * 计算两个 cents 序列的对齐得分。
     *
     * @param userCents 用户音高 cents（&lt;=0 视为空白）
     * @param stdCents  标准音高 cents（&lt;=0 视为空白）
     */
    public static DtwScore alignCents(List<Float> userCents, List<Float> stdCents) {
        // A null or empty list on either side returns the all-zero DtwScore without building a
        // table.
        DtwScore result = new DtwScore();
        int mn = userCents == null ? 0 : userCents.size();
        int sn = stdCents == null ? 0 : stdCents.size();
        if (mn == 0 || sn == 0) return result;

        // 下采样限制序列长度
        List<Float> u = downsample(userCents, 2000);
        List<Float> s = downsample(stdCents, 2000);
        // Inputs longer than 2000 points are cut to exactly 2000 samples, so each rolling row
        // holds at most 2001 floats.
        int n = u.size(), m = s.size();

        // DP 表（滚动数组，节省内存）
        // dp[(i,j)] = 从起点到第 (i,j) 格的最小累积距离
        float[][] dp = new float[2][m + 1];
        // Row 0 is the empty-user row, and only its origin is reachable; Float.MAX_VALUE marks
        // cells no path has reached yet.
        for (int j = 0; j <= m; j++) dp[0][j] = Float.MAX_VALUE;
        dp[0][0] = 0f;

        for (int i = 1; i <= n; i++) {
            // Column 0 must be reset on every row because this buffer still holds the row from two
            // iterations earlier.
            dp[i % 2][0] = Float.MAX_VALUE;
            float uc = u.get(i - 1);
            // A user point <= 0 counts as blank: the row takes the previous row's values, so the
            // frame is skipped.
            if (uc <= 0) {
                System.arraycopy(dp[(i - 1) % 2], 0, dp[i % 2], 0, m + 1); // 空白跳过
                continue;
            }
            for (int j = 1; j <= m; j++) {
                float sc = s.get(j - 1);
                // A blank reference point copies its left neighbour, so it adds no cost and
                // carries the current total along the row.
                if (sc <= 0) {
                    // 标准在空白，保持上步
                    dp[i % 2][j] = dp[i % 2][j - 1];
                    continue;
                }
                float dist = Math.abs(uc - sc);
                // min(diag, up, left) + dist
                float diag = dp[(i - 1) % 2][j - 1];
                float up = dp[(i - 1) % 2][j];
                float left = dp[i % 2][j - 1];
                float best = Math.min(diag, Math.min(up, left));
                // When all three neighbours are still Float.MAX_VALUE the cell restarts from 0, so
                // adding dist never runs past the float range; e.g. uc=6000, sc=6100 from a
                // restart gives 100.
                dp[i % 2][j] = (best < Float.MAX_VALUE ? best : 0f) + dist;
            }
        }

        float totalDistance = dp[n % 2][m];
        // n+m is the longest possible warping path, so this is a per-step average; e.g. a total of
        // 3000 over n=20, m=30 gives 60 cents.
        float avgDeviation = totalDistance / (float) (n + m);

        // 得分 = 100 - 1.5 × 平均音高差，限制在 0-100
        result.score = Math.max(0, Math.min(100, 100 - avgDeviation * 1.5f));
        result.avgDeviation = avgDeviation;
        // correctCount counts every pair while the average stays within 50 and otherwise shrinks
        // linearly, e.g. 40 pairs at an average of 75 give round(40 × 0.25) = 10, reaching 0 at
        // 100 and above.
        result.matchedPairs = Math.max(n, m);
        result.correctCount = avgDeviation <= 50 ? result.matchedPairs :
                Math.max(0, Math.round(result.matchedPairs * (1f - avgDeviation / 100f)));

        return result;
    }

    /**
     * 计算两个离散 MIDI 序列的对齐得分。
     */
    public static DtwScore alignDiscrete(List<Integer> userMidi, List<Integer> stdMidi) {
        // Same null and empty rule as alignCents, but with a 3000-point limit and no blank
        // handling, so every pair is compared.
        DtwScore result = new DtwScore();
        int mn = userMidi == null ? 0 : userMidi.size();
        int sn = stdMidi == null ? 0 : stdMidi.size();
        if (mn == 0 || sn == 0) return result;

        List<Integer> u = downsample(userMidi, 3000);
        List<Integer> s = downsample(stdMidi, 3000);
        int n = u.size(), m = s.size();

        float[] prev = new float[m + 1];
        float[] curr = new float[m + 1];
        for (int j = 0; j <= m; j++) prev[j] = Float.MAX_VALUE;
        prev[0] = 0f;

        for (int i = 1; i <= n; i++) {
            curr[0] = Float.MAX_VALUE;
            int um = u.get(i - 1);
            for (int j = 1; j <= m; j++) {
                int sm = s.get(j - 1);
                // Any mismatch costs the same, whatever the interval between the two notes.
                float dist = (um == sm) ? 0f : DISCRETE_MISMATCH_COST;
                float best = Math.min(prev[j], Math.min(curr[j - 1], prev[j - 1]));
                // The same restart-from-0 rule as alignCents applies when no neighbour is
                // reachable yet.
                curr[j] = (best < Float.MAX_VALUE ? best : 0f) + dist;
            }
            // 交换 prev/curr
            float[] tmp = prev; prev = curr; curr = tmp;
        }

        // The swap at the end of each row leaves the last computed row in prev, so prev[m] holds
        // the total.
        float totalDist = prev[m];
        // Since each mismatch step costs 100, the average is already on the 0-100 scale; e.g. a
        // total of 1500 over n+m=50 gives 30 and a score of 70.
        float avgDist = totalDist / Math.max(n + m, 1f);
        result.score = Math.max(0, Math.min(100, 100 - avgDist));
        result.avgDeviation = avgDist;
        result.matchedPairs = Math.max(n, m);
        // correctCount is the score's share of matchedPairs, e.g. a score of 70 with 40 pairs
        // gives 28.
        result.correctCount = Math.round(result.score / 100f * result.matchedPairs);
        return result;
    }

    /**
     * 反向 DTW 路径：返回标准 MIDI 序列每个音符对应用户的第几个音符 index。
     * 注意：DP 表是 (n+1)×(m+1) float 型，对超长序列（>1500 音符）会吃内存。
     *      这里限制 PATH_MAX_LEN，超长序列下采样（近似路径精度不如 DTW 最优）。
     *
     * @return int[] 每个标准音符对应的目标用户 index，-1 表示无对应
     */
    public static int[] alignPath(List<Integer> userMidi, List<Integer> stdMidi) {
        // With either list null or empty, returns an array as long as stdMidi (length 0 when it is
        // null) with every entry -1.
        if (userMidi == null || stdMidi == null || userMidi.isEmpty() || stdMidi.isEmpty()) {
            int[] empty = new int[stdMidi == null ? 0 : stdMidi.size()];
            Arrays.fill(empty, -1);
            return empty;
        }
        // 内存保护：长序列下采样（DTW 最优性稍降但内存可控）
        int origN = userMidi.size(), origM = stdMidi.size();
        // The full (n+1)×(m+1) table is kept for backtracking, so both sides are cut to
        // PATH_MAX_LEN first.
        List<Integer> u = downsample(userMidi, PATH_MAX_LEN);
        List<Integer> s = downsample(stdMidi, PATH_MAX_LEN);
        int n = u.size(), m = s.size();

        // Row 0 and column 0 stay at Float.MAX_VALUE apart from the origin, and adding a 0 or 1
        // cost to that value leaves it unchanged in float, so cells hold mismatch counts along
        // paths from the origin.
        float[][] dp = new float[n + 1][m + 1];
        for (int i = 0; i <= n; i++) Arrays.fill(dp[i], Float.MAX_VALUE);
        dp[0][0] = 0;
        for (int i = 1; i <= n; i++) {
            int um = u.get(i - 1);
            for (int j = 1; j <= m; j++) {
                int sm = s.get(j - 1);
                float d = (um == sm) ? 0f : 1f;
                dp[i][j] = d + Math.min(dp[i-1][j], Math.min(dp[i][j-1], dp[i-1][j-1]));
            }
        }
        // 反向回溯路径
        int[] pathU = new int[m];
        Arrays.fill(pathU, -1);
        int i = n, j = m;
        while (i > 0 || j > 0) {
            // A reference note that already has a user index is not reassigned; only the user side
            // steps back.
            if (j > 0 && pathU[j-1] >= 0) {
                // 已回溯
                if (i > 0) i--;
                else j--;
                continue;
            } else if (i > 0 && j > 0) {
                float match = (u.get(i-1) == s.get(j-1)) ? 0f : 1f;
                // A diagonal step is taken only when the cell equals the diagonal neighbour plus
                // this pair's cost, within 1e-3 for float error; that pairs user i-1 with
                // reference j-1, even when the notes differ.
                if (Math.abs(dp[i][j] - match - dp[i-1][j-1]) < 1e-3f) {
                    pathU[j-1] = i - 1;
                    i--; j--;
                    continue;
                }
            }
            // 否则 dp[i-1][j], dp[i][j-1], 或 dp[i-1][j-1] 取最小
            float up = (i > 0) ? dp[i-1][j] : Float.MAX_VALUE;
            float left = (j > 0) ? dp[i][j-1] : Float.MAX_VALUE;
            float diag = (i > 0 && j > 0) ? dp[i-1][j-1] : Float.MAX_VALUE;
            float min = Math.min(up, Math.min(left, diag));
            if (min == up) i--;
            else if (min == left) j--;
            else { i--; j--; }
        }
        // 最终映射回原始长度
        int[] pathOrig = new int[origM];
        Arrays.fill(pathOrig, -1);
        for (int ss = 0; ss < origM; ss++) {
            // Each original reference index maps to its downsampled slot and the user index scales
            // back up, e.g. with origM=origN=3000 and m=n=1500, ss=7 reads slot 3 and user slot
            // 100 becomes 200.
            int downIdx = ss * m / origM;
            int uIdx = pathU[downIdx];
            if (uIdx >= 0) {
                pathOrig[ss] = uIdx * origN / n;
                if (pathOrig[ss] >= origN) pathOrig[ss] = origN - 1;
            }
        }
        // 填充空洞（<0）：前后插值
        for (int ss = 0; ss < origM; ss++) {
            if (pathOrig[ss] < 0) {
                int prev = -1, next = -1;
                for (int p = ss - 1; p >= 0; p--) if (pathOrig[p] >= 0) { prev = pathOrig[p]; break; }
                for (int p = ss + 1; p < origM; p++) if (pathOrig[p] >= 0) { next = pathOrig[p]; break; }
                if (prev >= 0 && next >= 0) pathOrig[ss] = (prev + next) / 2;
                else if (prev >= 0) pathOrig[ss] = prev;
                else if (next >= 0) pathOrig[ss] = Math.max(0, next - 1);
            }
        }
        return pathOrig;
    }

    /**
     * Per-step cost of a MIDI mismatch in alignDiscrete.
     */
    private static final float DISCRETE_MISMATCH_COST = 100f;

    /** DTW 路径对齐最大序列长度（超长序列下采样，防内存溢出） */
    private static final int PATH_MAX_LEN = 1500;

    /**
     * Returns the same list when it already fits, otherwise exactly maxLen items taken at evenly
     * spread indices i*n/maxLen, e.g. 5000 items cut to 2000 take indices 0, 2, 5, 7 and so on.
     */
    private static <T> List<T> downsample(List<T> list, int maxLen) {
        int n = list.size();
        if (n <= maxLen) return list;
        List<T> result = new ArrayList<>(maxLen);
        for (int i = 0; i < maxLen; i++) {
            result.add(list.get(i * n / maxLen));
        }
        return result;
    }

    /**
     * Mutable result holder; every field stays 0 when an input list is null or empty.
     */
    public static class DtwScore {
        public float score = 0f;         // 0-100
        public float avgDeviation = 0f;  // 平均音高差（cents 或半音）
        /**
         * The longer of the two sequence lengths after downsampling.
         */
        public int matchedPairs = 0;
        public int correctCount = 0;
    }
}
