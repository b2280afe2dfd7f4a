/*
 * Keeps a student's practice rewards in one SharedPreferences file: total and per-song practice
 * counts, a daily streak, tiers derived from stage scores, and badges stored as a JSON array
 * string. The static onStageCompleted ties these together. It reads the current song name, bumps
 * the counters, updates the streak (which may unlock streak badges), then checks the other badges
 * against the counts just written. Per-song scores, per-stage best scores and the current song
 * name are read here but written elsewhere. All writes go through apply.
 */
package com.alsanex.evaluation;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常驻激励数据管理器（单例）
 */
public class RewardManager {

    private static RewardManager instance;
    private final Context context;
    private final SharedPreferences prefs;

    private static final String KEY_STREAK_COUNT = "reward_streak_count";
    private static final String KEY_STREAK_DATE = "reward_streak_last_date";
    private static final String KEY_TOTAL_PRACTICES = "reward_total_practice_count";
    private static final String KEY_SONG_PRACTICE_PREFIX = "reward_song_count_";
    private static final String KEY_BADGES = "reward_badges_json";

    private RewardManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("self_study_progress", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; once one exists, the
     * context passed to later calls is ignored.
     */
    public static synchronized RewardManager getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the long-lived singleton does not hold on
            // to the caller's own Context.
            instance = new RewardManager(context.getApplicationContext());
        }
        return instance;
    }

    // ===== 练习计数 =====

    public int getTotalPracticeCount() {
        return prefs.getInt(KEY_TOTAL_PRACTICES, 0);
    }

    public int getSongPracticeCount(String songName) {
        // A null or empty name yields 0, matching incrementPracticeCount, which never writes a
        // per-song key for such names.
        if (songName == null || songName.isEmpty()) return 0;
        return prefs.getInt(KEY_SONG_PRACTICE_PREFIX + songName, 0);
    }

    /** 练习完成时调用，全局累加 +1，并更新当首歌累加 */
    public void incrementPracticeCount(String songName, int stageNum, int score) {
        SharedPreferences.Editor editor = prefs.edit();
        try {
            int total = prefs.getInt(KEY_TOTAL_PRACTICES, 0) + 1;
            editor.putInt(KEY_TOTAL_PRACTICES, total);

            // Practice with no song name still counts toward the total. The per-song key is the
            // prefix plus the exact name, so names that differ only in case or spacing count
            // separately.
            if (songName != null && !songName.isEmpty()) {
                int song = prefs.getInt(KEY_SONG_PRACTICE_PREFIX + songName, 0) + 1;
                editor.putInt(KEY_SONG_PRACTICE_PREFIX + songName, song);
            }
            editor.apply();
        } catch (Exception e) {
            // Applies whatever puts were made before the failure.
            editor.apply();
        }
    }

    // ===== 连续打卡 =====

    public int getStreakCount() {
        return prefs.getInt(KEY_STREAK_COUNT, 0);
    }

    /** 完成练习时调用，更新连续打卡 */
    public void updateStreak() {
        SharedPreferences.Editor editor = prefs.edit();
        try {
            // An empty default marks a user who has never practised. Dates are yyyy-MM-dd strings
            // compared as plain text.
            String lastDate = prefs.getString(KEY_STREAK_DATE, "");
            String today = todayDateStr();

            // A second practice on the same day changes nothing, so the streak counts days, not
            // sessions.
            if (!lastDate.equals(today)) {
                String yesterday = yesterdayDateStr();
                // Only an exact match with yesterday's string continues the streak. A streak of 6
                // last updated yesterday becomes 7 and can unlock the one-week badge. A gap of two
                // or more days, or a first run, restarts at 1.
                if (!lastDate.isEmpty() && lastDate.equals(yesterday)) {
                    int streak = prefs.getInt(KEY_STREAK_COUNT, 0) + 1;
                    editor.putInt(KEY_STREAK_COUNT, streak);
                    // Badges are checked with the new value before this editor is applied; the
                    // badge write uses its own editor.
                    checkStreakBadges(streak);
                } else {
                    editor.putInt(KEY_STREAK_COUNT, 1);
                }
                editor.putString(KEY_STREAK_DATE, today);
                editor.apply();
            }
        } catch (Exception e) {
            editor.apply();
        }
    }

    // ===== 阶段完成进度 =====

    public int getTotalStageCount() {
        return 5;
    }

    /** 指定歌曲已练习（有分数）的阶段数 */
    public int getPracticedStageCount(String songName) {
        int practiced = 0;
        int[] scores = getSongStageScores(songName);
        for (int s : scores) {
            // A score of 0, or a missing stage key, counts as not practised.
            if (s > 0) practiced++;
        }
        return practiced;
    }

    // ===== 等级评定 =====

    public static final int TIER_NONE = 0;
    public static final int TIER_BRONZE = 1;
    public static final int TIER_SILVER = 2;
    public static final int TIER_GOLD = 3;
    public static final int TIER_DIAMOND = 4;

    /**
     * Indexed by the TIER_ constants, so TIER_NONE maps to an empty label and icon.
     */
    public static final String[] TIER_LABELS = {"", "青铜", "白银", "黄金", "钻石"};
    public static final String[] TIER_ICONS = {"", "🥉", "🥈", "🥇", "💎"};

    /** 基于每首歌5阶段的最高分均值计算等级 */
    public int getSongTier(String songName) {
        int[] scores = getSongStageScores(songName);
        int totalBest = 0;
        int count = 0;
        for (int s : scores) {
            if (s > 0) {
                totalBest += s;
                count++;
            }
        }
        // Unpractised stages are left out of the mean rather than pulling it down; with none
        // practised the tier is NONE.
        if (count == 0) return TIER_NONE;
        // Integer division truncates: scores 92 and 85 give 177 / 2 = 88, which is SILVER, not
        // GOLD.
        int avg = totalBest / count;
        if (avg >= 95) return TIER_DIAMOND;
        if (avg >= 90) return TIER_GOLD;
        if (avg >= 80) return TIER_SILVER;
        if (avg >= 60) return TIER_BRONZE;
        return TIER_NONE;
    }

    public String getSongTierLabel(String songName) {
        return TIER_LABELS[getSongTier(songName)];
    }

    public String getSongTierIcon(String songName) {
        return TIER_ICONS[getSongTier(songName)];
    }

    /** 全局等级：5个阶段最高分的均值 */
    public int getGlobalTier() {
        int totalAvg = 0;
        int songCount = 0;
        // Reads the per-stage best scores rather than any one song's progress, using the same
        // thresholds as getSongTier.
        for (int stage = 1; stage <= 5; stage++) {
            int best = prefs.getInt("stage_" + stage + "_best", 0);
            if (best > 0) {
                totalAvg += best;
                songCount++;
            }
        }
        if (songCount == 0) return TIER_NONE;
        int avg = totalAvg / songCount;
        if (avg >= 95) return TIER_DIAMOND;
        if (avg >= 90) return TIER_GOLD;
        if (avg >= 80) return TIER_SILVER;
        if (avg >= 60) return TIER_BRONZE;
        return TIER_NONE;
    }

    public String getGlobalTierLabel() { return TIER_LABELS[getGlobalTier()]; }
    public String getGlobalTierIcon() { return TIER_ICONS[getGlobalTier()]; }

    // ===== 勋章系统 =====

    public static final String BADGE_STREAK_7 = "streak_7";
    public static final String BADGE_STREAK_30 = "streak_30";
    public static final String BADGE_FIRST_CLEAR = "first_clear";
    public static final String BADGE_COUNT_50 = "count_50";
    public static final String BADGE_COUNT_200 = "count_200";
    public static final String BADGE_SONG_10 = "song_10";
    public static final String BADGE_ALL_SILVER = "all_silver";

    /**
     * Record of one unlocked badge as stored in the JSON array; unlockedAt holds milliseconds from
     * System.currentTimeMillis.
     */
    public static class Badge {
        public String id, name;
        public long unlockedAt;
        public Badge(String id, String name, long unlockedAt) {
            this.id = id; this.name = name; this.unlockedAt = unlockedAt;
        }
    }

    /** 阶段完成后调用：累加练习次数、更新打卡并检查勋章 */
    public static void onStageCompleted(Context context, int stageNum, int score) {
        // Every failure is swallowed so reward errors never reach the caller. The order matters,
        // because the badge checks read the counts written by the two calls before them.
        try {
            RewardManager manager = getInstance(context);
            String songName = manager.getCurrentSongName();
            manager.incrementPracticeCount(songName, stageNum, score);
            manager.updateStreak();
            manager.checkAndUnlockBadges(songName, stageNum, score);
        } catch (Exception e) {
            // 静默捕获，绝不打断主流程
        }
    }

    public void checkAndUnlockBadges(String songName, int stageNum, int score) {
        // The snapshot is taken once, but each badge id is tested and unlocked at most once per
        // call, so no duplicate is added within this call.
        List<Badge> unlocked = getUnlockedBadges();
        long now = System.currentTimeMillis();

        if (score >= 60 && !hasBadge(unlocked, BADGE_FIRST_CLEAR)) {
            unlockBadge(BADGE_FIRST_CLEAR, "🎉 首次通关", now);
        }
        // This badge is considered only when stage 5 itself scores 80 or more, and it then
        // requires every stage best to be at least 80.
        if (score >= 80 && stageNum == 5 && !hasBadge(unlocked, BADGE_ALL_SILVER)) {
            boolean allSilver = true;
            for (int i = 1; i <= 5; i++) {
                if (prefs.getInt("stage_" + i + "_best", 0) < 80) { allSilver = false; break; }
            }
            if (allSilver) unlockBadge(BADGE_ALL_SILVER, "🌟 全能乐手", now);
        }
        int total = getTotalPracticeCount();
        // The else-if allows one count badge per call. At 200 practices with neither badge, only
        // the 200 badge is added; the 50 badge follows on the next call, once the 200 one is held.
        if (total >= 200 && !hasBadge(unlocked, BADGE_COUNT_200)) {
            unlockBadge(BADGE_COUNT_200, "🔥 练琴大师", now);
        } else if (total >= 50 && !hasBadge(unlocked, BADGE_COUNT_50)) {
            unlockBadge(BADGE_COUNT_50, "💪 坚持不懈", now);
        }
        // Uses this song's own counter; an empty song name reads as 0 and never qualifies.
        if (getSongPracticeCount(songName) >= 10 && !hasBadge(unlocked, BADGE_SONG_10)) {
            unlockBadge(BADGE_SONG_10, "🎵 独爱此曲", now);
        }
    }

    private void checkStreakBadges(int streak) {
        List<Badge> unlocked = getUnlockedBadges();
        long now = System.currentTimeMillis();
        // Same else-if pattern: reaching 30 with neither badge adds only the 30-day one. The 7-day
        // badge follows on the next day the streak continues.
        if (streak >= 30 && !hasBadge(unlocked, BADGE_STREAK_30)) {
            unlockBadge(BADGE_STREAK_30, "📅 一月之约", now);
        } else if (streak >= 7 && !hasBadge(unlocked, BADGE_STREAK_7)) {
            unlockBadge(BADGE_STREAK_7, "📅 一周达人", now);
        }
    }

    public List<Badge> getUnlockedBadges() {
        // A missing key parses as an empty array. Unreadable data yields the entries read before
        // the error, possibly none.
        String json = prefs.getString(KEY_BADGES, "[]");
        List<Badge> result = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(json);
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);
                result.add(new Badge(obj.optString("id", ""), obj.optString("name", ""), obj.optLong("time", 0)));
            }
        } catch (Exception e) { /* ignore */ }
        return result;
    }

    private boolean hasBadge(List<Badge> list, String id) {
        for (Badge b : list) if (b.id.equals(id)) return true;
        return false;
    }

    /**
     * Appends without checking, so callers test hasBadge first to avoid duplicate entries; on a
     * parse error nothing is written.
     */
    private void unlockBadge(String id, String name, long time) {
        try {
            String json = prefs.getString(KEY_BADGES, "[]");
            JSONArray arr = new JSONArray(json);
            JSONObject badge = new JSONObject();
            badge.put("id", id);
            badge.put("name", name);
            badge.put("time", time);
            arr.put(badge);
            prefs.edit().putString(KEY_BADGES, arr.toString()).apply();
        } catch (Exception e) { /* ignore */ }
    }

    // ===== 内部工具 =====

    public String getCurrentSongName() {
        return prefs.getString("current_song_name", "");
    }

    private int[] getSongStageScores(String songName) {
        // Index i holds stage i+1. Absent stages, an empty name or unparseable JSON all leave
        // zeros.
        int[] scores = new int[5];
        if (songName == null || songName.isEmpty()) return scores;
        String key = "song_progress_" + songName;
        String json = prefs.getString(key, "{}");
        try {
            org.json.JSONObject obj = new org.json.JSONObject(json);
            for (int i = 1; i <= 5; i++) {
                scores[i - 1] = obj.optInt("stage_" + i, 0);
            }
        } catch (Exception e) { /* ignore */ }
        return scores;
    }

    private static String todayDateStr() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date());
    }

    private static String yesterdayDateStr() {
        Calendar cal = Calendar.getInstance();
        // Subtracting a day of year rolls across month and year boundaries, giving the string that
        // updateStreak compares against.
        cal.add(Calendar.DAY_OF_YEAR, -1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(cal.getTime());
    }
}
