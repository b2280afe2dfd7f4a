/*
 * Keeps a newest-first list of evaluation reports in a static in-memory list that all instances
 * share. Each new report is mirrored into the default SharedPreferences as one JSON array string
 * under eval_reports_json, and both copies are capped at 100 entries. The static addReport and the
 * instance addReportWithScore both insert at the front under a lock on the list, then persist the
 * report; the second also updates per-score counters kept under keys built as score_<id>_count,
 * _best and _last. loadReportsFromPrefs rebuilds the in-memory list from the stored JSON, so
 * earlier sessions' reports appear only after it runs.
 */
package com.alsanex.evaluation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alsanex.MainApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluationHistory {

    /**
     * Averages over all held reports plus a trend value. Every field stays 0 when the list is
     * empty, and improvement also stays 0 until ten reports are held.
     */
    public static class ProgressData {
        public float avgTotalScore;
        public float avgPitchScore;
        public float avgRhythmScore;
        public float avgStabilityScore;
        public float improvement;

        /**
         * The improvement is printed with an explicit sign, so 2.5 shows as +2.5 and a drop shows
         * with a minus sign.
         */
        public String getSummary() {
            return String.format("平均: %.1f分 | 进步: %+.1f分", avgTotalScore, improvement);
        }
    }
    private static final String KEY_REPORTS_JSON = "eval_reports_json";

    private static final int MAX_HISTORY = 100;
    /**
     * Static, so every instance and the static methods share one history; it is also the lock
     * object, and index 0 is always the newest report.
     */
    private static List<DetectEvaluator.EvaluationReport> reports = new ArrayList<>();
    private Context context;
    private SharedPreferences prefs;

    /**
     * Records one practice of a score: the count goes up by one, best is raised only when the new
     * score beats the stored value (which starts at 0), and last gets the current time, all in one
     * apply.
     */
    private void updateScoreStats(String scoreId, int score) {
        SharedPreferences.Editor editor = prefs.edit();
        int count = prefs.getInt("score_" + scoreId + "_count", 0);
        editor.putInt("score_" + scoreId + "_count", count + 1);
        int best = prefs.getInt("score_" + scoreId + "_best", 0);
        if (score > best) {
            editor.putInt("score_" + scoreId + "_best", score);
        }
        editor.putLong("score_" + scoreId + "_last", System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Returns null for a null id or when no practice time was stored (the 0 default); otherwise
     * the date shows month and day only, in the device locale.
     */
    public String getLastPracticeDateForScore(String scoreId) {
        if (scoreId == null) {
            return null;
        }
        long timestamp = prefs.getLong("score_" + scoreId + "_last", 0);
        if (timestamp == 0) {
            return null;
        }
        return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(new Date(timestamp));
    }

    /**
     * Uses the default preferences file for the given context, the same file persistStatic reaches
     * through the application instance.
     */
    public EvaluationHistory(Context ctx) {
        context = ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Overwrites any timestamp the report carried. Per-score stats are not touched on this path;
     * only addReportWithScore updates them.
     */
    public static void addReport(DetectEvaluator.EvaluationReport report) {
        if (report == null) {
            return;
        }
        report.timestamp = System.currentTimeMillis();
        synchronized (reports) {
            reports.add(0, report);
            // The list grows by one per call, so dropping the single oldest entry keeps it at 100.
            if (reports.size() > 100) {
                reports.remove(reports.size() - 1);
            }
            // Runs under the lock. If saving fails, the report exists only in memory.
            persistStatic(report);
        }
    }

    /**
     * Empties only the in-memory list; the stored JSON keeps its reports, so a later
     * loadReportsFromPrefs brings them back.
     */
    public static void clear() {
        synchronized (reports) {
            reports.clear();
        }
    }

    /**
     * Returns a copy, so callers can change it without affecting the shared list.
     */
    public static List<DetectEvaluator.EvaluationReport> getAllReports() {
        return new ArrayList<>(reports);
    }

    public static int getCount() {
        return reports.size();
    }

    public static DetectEvaluator.EvaluationReport getLastReport() {
        if (reports.isEmpty()) {
            return null;
        }
        return reports.get(0);
    }

    /**
     * Works on a copy taken under the lock, so the sums and the trend see one consistent list even
     * if reports are added meanwhile.
     */
    public static ProgressData getProgressData() {
        ProgressData data = new ProgressData();
        List<DetectEvaluator.EvaluationReport> reports;
        synchronized (EvaluationHistory.reports) {
            reports = new ArrayList<>(EvaluationHistory.reports);
        }
        if (reports.isEmpty()) {
            return data;
        }
        float sumScore = 0.0f;
        float sumPitch = 0.0f;
        float sumRhythm = 0.0f;
        float sumStability = 0.0f;
        Iterator<DetectEvaluator.EvaluationReport> it = reports.iterator();
        while (it.hasNext()) {
            DetectEvaluator.EvaluationReport r = it.next();
            sumScore += r.totalScore;
            // Dimension 0 is read as pitch, 1 as rhythm and 2 as stability. A report with fewer
            // than three dimensions adds nothing to these sums but still counts in n, so with two
            // reports where only one has pitch 80, the pitch average is 40.
            if (r.dimensions != null && r.dimensions.size() >= 3) {
                sumPitch += r.dimensions.get(0).score;
                sumRhythm += r.dimensions.get(1).score;
                sumStability += r.dimensions.get(2).score;
            }
        }
        int n = reports.size();
        data.avgTotalScore = sumScore / ((float) n);
        data.avgPitchScore = sumPitch / ((float) n);
        data.avgRhythmScore = sumRhythm / ((float) n);
        data.avgStabilityScore = sumStability / ((float) n);
        if (n >= 10) {
            // Compare the five newest reports with the five before them
            float recent = 0.0f;
            float old = 0.0f;
            for (int i = 0; i < 5; i++) {
                recent += reports.get(i).totalScore;
            }
            for (int i2 = 5; i2 < 10; i2++) {
                old += reports.get(i2).totalScore;
            }
            // This is the difference of the two five-report averages: newest five summing to 400
            // (average 80) against the older five summing to 350 (average 70) gives (400 - 350) /
            // 5 = +10.
            data.improvement = (recent - old) / 5.0f;
        }
        return data;
    }

    /**
     * Clamps count to the list size, so asking for 10 with 3 held returns 3. count must not be
     * negative, since subList rejects a negative end.
     */
    public static List<DetectEvaluator.EvaluationReport> getRecentReports(int count) {
        synchronized (reports) {
            int n = Math.min(count, reports.size());
            return new ArrayList<>(reports.subList(0, n));
        }
    }

    /**
     * Connects the static add path to the instance save by building a throwaway EvaluationHistory
     * on the application context. When no application instance exists nothing is saved, and any
     * exception from the save is discarded.
     */
    private static void persistStatic(DetectEvaluator.EvaluationReport rpt) {
        try {
            MainApplication app = MainApplication.getInstance();
            if (app == null) {
                return;
            }
            new EvaluationHistory(app).saveReportToPrefs(rpt);
        } catch (Exception e) {
        }
    }

    /**
     * Null strings are written as empty strings, so every key is present, and floats are widened
     * to double. Does nothing when prefs or the report is null, and writes nothing if a
     * JSONException is thrown.
     */
    private void saveReportToPrefs(DetectEvaluator.EvaluationReport rpt) {
        String sTitle;
        String str;
        if (prefs != null && rpt != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("totalScore", (double) rpt.totalScore);
                String str2 = rpt.rating;
                String str3 = "";
                if (str2 == null) {
                    str2 = "";
                }
                obj.put("rating", str2);
                obj.put("sampleCount", rpt.sampleCount);
                String str4 = rpt.message;
                if (str4 == null) {
                    str4 = "";
                }
                obj.put("message", str4);
                obj.put("timestamp", rpt.timestamp);
                String str5 = rpt.scoreId;
                if (str5 == null) {
                    str5 = "";
                }
                obj.put("scoreId", str5);
                if (rpt.scoreTitle == null) {
                    sTitle = "";
                } else {
                    sTitle = rpt.scoreTitle;
                }
                obj.put("scoreTitle", sTitle);
                obj.put("detectedBpm", (double) rpt.detectedBpm);
                JSONArray arr = new JSONArray();
                if (rpt.dimensions != null) {
                    for (DetectEvaluator.Dimension d : rpt.dimensions) {
                        JSONObject o = new JSONObject();
                        if (d.name == null) {
                            str = "";
                        } else {
                            str = d.name;
                        }
                        o.put("name", str);
                        o.put("score", (double) d.score);
                        String str6 = d.comment;
                        if (str6 == null) {
                            str6 = "";
                        }
                        o.put("comment", str6);
                        arr.put(o);
                    }
                }
                obj.put("dimensions", arr);
                JSONArray iss = new JSONArray();
                if (rpt.rhythmIssues != null) {
                    for (String s : rpt.rhythmIssues) {
                        if (s == null) {
                            s = "";
                        }
                        iss.put(s);
                    }
                }
                obj.put("rhythmIssues", iss);
                // Newest report first, keeping at most 100 entries
                JSONArray existing = new JSONArray(prefs.getString(KEY_REPORTS_JSON, "[]"));
                JSONArray updated = new JSONArray();
                updated.put(obj);
                // Copying stops once the new array holds 100 entries, so with 100 stored reports
                // the new one plus the 99 newest old ones are kept.
                for (int i = 0; i < existing.length() && updated.length() < 100; i++) {
                    updated.put(existing.get(i));
                }
                prefs.edit().putString(KEY_REPORTS_JSON, updated.toString()).apply();
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Overwrites the report's timestamp, scoreId and scoreTitle. Saving and the stats update both
     * happen while the list lock is held, and a null scoreId skips the stats.
     */
    public void addReportWithScore(DetectEvaluator.EvaluationReport report, String scoreId, String scoreTitle) {
        if (report == null) {
            return;
        }
        report.timestamp = System.currentTimeMillis();
        report.scoreId = scoreId;
        report.scoreTitle = scoreTitle;
        synchronized (reports) {
            reports.add(0, report);
            saveReportToPrefs(report);
            if (scoreId != null) {
                // The cast truncates, so a score of 87.9 counts as 87 for the best-score
                // comparison.
                updateScoreStats(scoreId, (int) report.totalScore);
            }
            if (reports.size() > 100) {
                reports.remove(reports.size() - 1);
            }
        }
    }

    /**
     * Removes only the three per-score stat keys; reports saved for that score stay in the list
     * and in the stored JSON.
     */
    public void clearScoreStats(String scoreId) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("score_" + scoreId + "_count");
        editor.remove("score_" + scoreId + "_best");
        editor.remove("score_" + scoreId + "_last");
        editor.apply();
    }

    /**
     * Returns 0 both for a null id and for a score never practiced.
     */
    public int getBestScoreForScore(String scoreId) {
        if (scoreId == null) {
            return 0;
        }
        return prefs.getInt("score_" + scoreId + "_best", 0);
    }

    public int getPracticeCountForScore(String scoreId) {
        if (scoreId == null) {
            return 0;
        }
        return prefs.getInt("score_" + scoreId + "_count", 0);
    }

    /**
     * Rebuilds the in-memory list in stored order, newest first, replacing what it held. Missing
     * fields fall back to defaults, so a report saved with a null id comes back with scoreId "".
     */
    public void loadReportsFromPrefs() {
        if (prefs == null) {
            return;
        }
        List<DetectEvaluator.EvaluationReport> loaded = new ArrayList<>();
        try {
            JSONArray arr = new JSONArray(prefs.getString(KEY_REPORTS_JSON, "[]"));
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                DetectEvaluator.EvaluationReport r = new DetectEvaluator.EvaluationReport();
                r.totalScore = (float) o.optDouble("totalScore", 0.0d);
                r.rating = o.optString("rating", "");
                r.sampleCount = o.optInt("sampleCount", 0);
                r.message = o.optString("message", "");
                r.timestamp = o.optLong("timestamp", 0L);
                r.scoreId = o.optString("scoreId", "");
                r.scoreTitle = o.optString("scoreTitle", "");
                r.detectedBpm = (float) o.optDouble("detectedBpm", 0.0d);
                r.dimensions = new ArrayList<>();
                JSONArray da = o.optJSONArray("dimensions");
                if (da != null) {
                    for (int j = 0; j < da.length(); j++) {
                        JSONObject dim = da.getJSONObject(j);
                        DetectEvaluator.Dimension d = new DetectEvaluator.Dimension(dim.optString("name", ""));
                        d.score = (float) dim.optDouble("score", 0.0d);
                        d.comment = dim.optString("comment", "");
                        r.dimensions.add(d);
                    }
                }
                r.rhythmIssues = new ArrayList<>();
                JSONArray ia = o.optJSONArray("rhythmIssues");
                if (ia != null) {
                    for (int k = 0; k < ia.length(); k++) {
                        r.rhythmIssues.add(ia.getString(k));
                    }
                }
                loaded.add(r);
            }
        } catch (JSONException e) {
            // One malformed entry aborts the whole load and leaves the in-memory list untouched
            // rather than partly replaced.
            return;
        }
        // An empty stored array also leaves the current list as it is, so reports added before
        // loading are not wiped.
        if (!loaded.isEmpty()) {
            synchronized (reports) {
                reports.clear();
                reports.addAll(loaded);
            }
        }
    }
}
