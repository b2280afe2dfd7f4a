/*
 * Builds per-hand practice data from a JSON array of note objects, keeping the notes whose "staff"
 * value equals the chosen hand code (1 for right, 2 for left; a missing staff counts as 1). It
 * also counts notes and builds labels and hint text for the practice screen. forPractice is the
 * main entry point: it calls noteCount, hasStaffInfo, countFor and filter in turn and falls back
 * to both hands whenever a step finds nothing usable. All work is done on strings in memory, and
 * parse failures become fallback values instead of exceptions.
 */
package com.alsanex.v2.model;

import org.json.JSONArray;
import org.json.JSONObject;

/** 分手练习：按音符的 staff 字段过滤 note 数组（只在内存里处理 JSON）。 */
public final class HandFilter {

    public static final String EXTRA_PRACTICE_HAND = "practice_hand";
    public static final int BOTH = 0;
    public static final int RIGHT = 1;
    public static final int LEFT = 2;

    private HandFilter() {}

    /**
     * Any value other than RIGHT or LEFT, including negatives, maps to BOTH, so callers may pass
     * unchecked input.
     */
    public static int normalize(int hand) {
        if (hand == RIGHT || hand == LEFT) return hand;
        return BOTH;
    }

    public static String iconLabel(int hand) {
        switch (normalize(hand)) {
            case RIGHT: return "\uD83D\uDD90 右手";
            case LEFT:  return "\uD83E\uDD1A 左手";
            default:    return "\uD83D\uDE4C 双手";
        }
    }

    public static String label(int hand) {
        switch (normalize(hand)) {
            case RIGHT: return "右手";
            case LEFT:  return "左手";
            default:    return "双手";
        }
    }

    /**
     * Returns the highest staff number seen, with 1 standing in for notes without a staff key; it
     * returns 0 when the text has no "staff" key at all or fails to parse.
     */
    public static int maxStaff(String notesJson) {
        if (!hasStaffInfo(notesJson)) return 0;
        try {
            JSONArray arr = new JSONArray(notesJson);
            int max = 0;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                int s = o.optInt("staff", 1);
                if (s > max) max = s;
            }
            return max;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    public static boolean needsHandChoice(String notesJson, int requestedHand) {
        if (requestedHand >= LEFT) return true;
        // With no staff keys, every note counts as staff 1, so there is nothing to choose between
        // and the result is false.
        if (!hasStaffInfo(notesJson)) return false;
        return maxStaff(notesJson) >= 2;
    }

    /**
     * This is only a text search for the quoted key, not a parse, so it is true if the word
     * appears anywhere, including inside a nested object.
     */
    public static boolean hasStaffInfo(String notesJson) {
        return notesJson != null && !notesJson.isEmpty() && notesJson.indexOf("\"staff\"") >= 0;
    }

    /**
     * Counts the array elements that are objects on the hand's staff. For example,
     * [{"staff":1},{"staff":2},{}] gives 2 for RIGHT, because the empty object defaults to staff
     * 1. It returns -1 when parsing fails.
     */
    public static int countFor(String notesJson, int hand) {
        int h = normalize(hand);
        if (h == BOTH) return noteCount(notesJson);
        if (notesJson == null || notesJson.isEmpty()) return 0;
        try {
            JSONArray arr = new JSONArray(notesJson);
            int n = 0;
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                int s = o.optInt("staff", 1);
                if (s == h) n++;
            }
            return n;
        } catch (Throwable ignored) {
            return -1;
        }
    }

    /**
     * Counts every array element, including elements that are not objects. It returns 0 for null
     * or empty input and -1 for text that is not a JSON array.
     */
    public static int noteCount(String notesJson) {
        if (notesJson == null || notesJson.isEmpty()) return 0;
        try {
            return new JSONArray(notesJson).length();
        } catch (Throwable ignored) {
            return -1;
        }
    }

    public static String summary(String notesJson, int requestedHand) {
        int h = normalize(requestedHand);
        if (h == BOTH) {
            int n = noteCount(notesJson);
            // The -1 error value from the count is clamped to 0 here and below, so a parse failure
            // shows as zero notes.
            return "\u53cc\u624b\u5171 " + Math.max(0, n) + " \u97f3";
        }
        int n = countFor(notesJson, h);
        int all = noteCount(notesJson);
        return label(h) + " " + Math.max(0, n) + " \u97f3（全曲 " + Math.max(0, all) + " 音）";
    }

    /**
     * Result of forPractice. The field hand is the hand actually used, which drops back to BOTH
     * when filtering could not be done, while requested keeps the caller's normalized choice.
     */
    public static final class Applied {
        public String json;
        public int hand = BOTH;
        public boolean applied = false;
        public int noteCount = 0;
        public int totalNotes = 0;
        public int requested = BOTH;

        public String summary() {
            if (!applied) return label(hand) + "共 " + totalNotes + " 音";
            return label(hand) + " " + noteCount + " 音（全曲 " + totalNotes + " 音）";
        }
    }

    /**
     * Returns the input unchanged for BOTH, for null or empty text, when there are no staff keys,
     * or when parsing fails. Otherwise it returns a new array, which may be "[]" if no note
     * matches.
     */
    public static String filter(String notesJson, int requestedHand) {
        int h = normalize(requestedHand);
        if (h == BOTH) return notesJson;
        if (notesJson == null || notesJson.isEmpty()) return notesJson;
        if (!hasStaffInfo(notesJson)) return notesJson;
        try {
            JSONArray arr = new JSONArray(notesJson);
            JSONArray out = new JSONArray();
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.optJSONObject(i);
                if (o == null) continue;
                int s = o.optInt("staff", 1);
                if (s == h) out.put(o);
            }
            return out.toString();
        } catch (Throwable t) {
            return notesJson;
        }
    }

    public static Applied forPractice(String baseNotesJson, int requestedHand) {
        return forPractice(baseNotesJson, requestedHand, 0);
    }

    /**
     * Starts from the unfiltered result and keeps it, with hand reset to BOTH, unless every check
     * passes. Only then does it swap in the filtered JSON and the hand's note count.
     */
    public static Applied forPractice(String baseNotesJson, int requestedHand, int layout) {
        Applied a = new Applied();
        a.requested = normalize(requestedHand);
        a.hand = a.requested;
        int totalAll = Math.max(0, noteCount(baseNotesJson));
        a.totalNotes = totalAll;
        a.noteCount = totalAll;
        a.json = baseNotesJson;

        if (a.requested == BOTH) return a;
        if (baseNotesJson == null || baseNotesJson.isEmpty()) {
            a.hand = BOTH;
            return a;
        }
        if (!hasStaffInfo(baseNotesJson)) {
            a.hand = BOTH;
            return a;
        }
        int n = countFor(baseNotesJson, a.hand);
        if (n <= 0) {
            a.hand = BOTH;
            return a;
        }
        String filtered = filter(baseNotesJson, a.hand);
        // Catches the case where filter handed back its input. Because the filtered array is
        // serialized again, input whose every note is on the requested staff can also serialize to
        // identical text and take this branch.
        if (filtered == null || filtered.equals(baseNotesJson)) {
            a.hand = BOTH;
            return a;
        }
        a.json = filtered;
        a.noteCount = n;
        a.applied = true;
        return a;
    }

    public static String practiceHint(int hand) {
        switch (normalize(hand)) {
            case RIGHT:
                return "本次只判**右手**（上行高音谱表）的音；左手不参与评分。";
            case LEFT:
                return "本次只判**左手**（下行低音谱表）的音；右手不参与评分。";
            default:
                return "本次按**双手合手**走同一条参考序列（逐音顺序判分，左右手不分开计分）。";
        }
    }

    public static String tag(int hand) {
        return "分手练习=" + label(hand);
    }

    /**
     * Unlike filter, this falls back to the full list when the chosen hand ends up with no notes
     * or unparsable output, so the caller never gets an empty practice sequence.
     */
    public static String filterOrKeep(String baseNotesJson, int requestedHand) {
        String filtered = filter(baseNotesJson, requestedHand);
        if (normalize(requestedHand) == BOTH) return filtered;
        if (noteCount(filtered) <= 0) return baseNotesJson;
        return filtered;
    }
}
