/*
 * Handles the server's analysis of an uploaded reference recording. onSuccess first posts a status
 * message to the progress dialog, then prefers the reply's notes array. Each note becomes a
 * PitchPoint timed at its start, and the points, name, notes, rhythm, chords, tempo and key go to
 * the activity. Without notes it falls back to the pitch_data contour, passes those points through
 * r1, and may store a matching key choice under "stage_1_key". Each outcome posts one
 * SelfStudyProgressRunnable or SelfStudyProgressTask carrying 0 or 1. The handle methods, reached
 * through the public static forwards, each dismiss the dialog first.
 */
package com.alsanex;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.alsanex.audio.AudioRefAnalyzer;

import org.json.JSONObject;

class SelfStudyActivity$8 implements ApiService.ApiCallback {
    final SelfStudyActivity this$0;
    final ProgressDialog val$progressDialog;
    final String val$finalName;

    public SelfStudyActivity$8(SelfStudyActivity activity, ProgressDialog progressDialog, String finalName) {
        this.this$0 = activity;
        this.val$progressDialog = progressDialog;
        this.val$finalName = finalName;
    }

    // Entry points used by the UI-thread runnables
    public static void showUploadError(SelfStudyActivity$8 callback, ProgressDialog dialog, String error) {
        callback.handleUploadError(dialog, error);
    }

    public static void showParseFailed(SelfStudyActivity$8 callback, ProgressDialog dialog) {
        callback.handleParseFailed(dialog);
    }

    public static void dismissAndRefresh(SelfStudyActivity$8 callback, ProgressDialog dialog) {
        callback.handleContourLoaded(dialog);
    }

    public static void showServerAnalyzing(ProgressDialog dialog) {
        applyServerAnalyzing(dialog);
    }

    public static void showNoPitchDetected(SelfStudyActivity$8 callback, ProgressDialog dialog) {
        callback.handleNoPitch(dialog);
    }

    public static void dismissAndRefreshNotes(SelfStudyActivity$8 callback, ProgressDialog dialog) {
        callback.handleNotesLoaded(dialog);
    }

    private void handleUploadError(ProgressDialog dialog, String error) {
        dialog.dismiss();
        Toast.makeText(this.this$0, "上传失败: " + error, 0).show();
    }

    private static void applyServerAnalyzing(ProgressDialog dialog) {
        dialog.setMessage("服务器分析中，请稍候...");
    }

    private void handleNotesLoaded(ProgressDialog dialog) {
        dialog.dismiss();
        SelfStudyActivity.q1(this.this$0);
    }

    private void handleContourLoaded(ProgressDialog dialog) {
        dialog.dismiss();
        SelfStudyActivity.q1(this.this$0);
    }

    private void handleNoPitch(ProgressDialog dialog) {
        dialog.dismiss();
        Toast.makeText(this.this$0, "⚠ 未识别到音高，换一首试试", 0).show();
    }

    private void handleParseFailed(ProgressDialog dialog) {
        dialog.dismiss();
        Toast.makeText(this.this$0, "解析失败", 0).show();
    }

    @Override
    public void onSuccess(JSONObject response) {
        // runOnUiThread runs at once on the UI thread and posts otherwise, so the message may
        // appear while the parsing below goes on.
        this.this$0.runOnUiThread(() -> showServerAnalyzing(this.val$progressDialog)); // show the server-analysis message
        try {
            // ★ 先读后端返回的 notes
            org.json.JSONArray notesArr = response.optJSONArray("notes");
            // An empty or missing notes array drops through to the contour fallback instead of
            // loading zero notes.
            if (notesArr != null && notesArr.length() > 0) {
                java.util.List<AudioRefAnalyzer.PitchPoint> points = new java.util.ArrayList();
                for(int i = 0; i < notesArr.length(); ++i) {
                    JSONObject o = notesArr.getJSONObject(i);
                    AudioRefAnalyzer.PitchPoint pp = new AudioRefAnalyzer.PitchPoint();
                    // getDouble throws on a note without frequency or startMs, and that abandons
                    // the whole reply into the catch, which posts code 1. Only confidence has a
                    // default: 0.9 here, against 0.5 for contour points.
                    pp.frequency = o.getDouble("frequency");
                    pp.timeMs = o.getDouble("startMs");  // 音符起始时间=测量点
                    pp.confidence = (float) o.optDouble("confidence", 0.9);
                    points.add(pp);
                }
                SelfStudyActivity.Z0(this.this$0, points);
                // The label joins the name with the count read back through Q0, e.g. "Etude
                // (12个音符)" for twelve points.
                SelfStudyActivity.g1(this.this$0, this.val$finalName + " (" + SelfStudyActivity.Q0(this.this$0).size() + "个音符)");
                // setCurrentSong has its own catch, so a failure there does not skip the steps
                // after it.
                try { SelfStudyActivity.setCurrentSong(this.this$0, this.val$finalName); } catch (Exception ignored3) {}
                // d1 receives the reply's notes array as JSON text, not the PitchPoints built
                // above.
                SelfStudyActivity.d1(this.this$0, response.optJSONArray("notes") != null ? response.optJSONArray("notes").toString() : "");
                SelfStudyActivity.Y0(this.this$0);
            SelfStudyActivity.i1(this.this$0);
                SelfStudyActivity.h1(this.this$0);
                SelfStudyActivity.e1(this.this$0, response.optJSONArray("rhythm") != null ? response.optJSONArray("rhythm").toString() : "");
                android.util.Log.e("AlsaNexFlow", "SearchResult: notes=" + SelfStudyActivity.S0(this.this$0).length() + " chars rhythm=" + SelfStudyActivity.T0(this.this$0).length() + " chars bpm=" + response.optInt("bpm",0) + " time_sig=" + response.optInt("time_sig_numerator",0));
                SelfStudyActivity.b1(this.this$0, response.optJSONArray("chords") != null ? response.optJSONArray("chords").toString() : "");
                SelfStudyActivity.a1(this.this$0, response.optInt("bpm", 0));
                // The key goes to c1 as key and mode joined by a space, e.g. "D minor". Missing
                // fields default to C and major, and a missing key object skips c1.
                JSONObject songKey = response.optJSONObject("key");
                if (songKey != null) {
                    String kk = songKey.optString("key", "C");
                    String km = songKey.optString("mode", "major");
                    SelfStudyActivity.c1(this.this$0, kk + " " + km);
                }
                // This path posts code 0 and returns before the fallback is reached.
                this.this$0.runOnUiThread(new SelfStudyProgressRunnable(this, val$progressDialog, 0));
                return;
                    }
            // ★ 降级：用 pitch_data 里的 contour
            int pitchCount = response.optInt("pitch_count", 0);
            JSONObject pd = response.optJSONObject("pitch_data");
            if (pitchCount > 0 && pd != null) {
                org.json.JSONArray contour = pd.optJSONArray("contour");
                if (contour != null && contour.length() > 0) {
                    java.util.List<AudioRefAnalyzer.PitchPoint> points = new java.util.ArrayList();
                    for(int i = 0; i < contour.length(); ++i) {
                        JSONObject o = contour.getJSONObject(i);
                        AudioRefAnalyzer.PitchPoint pp = new AudioRefAnalyzer.PitchPoint();
                        pp.frequency = o.getDouble("frequency");
                        // Contour points use timeMs directly, while the notes path uses each
                        // note's startMs.
                        pp.timeMs = o.getDouble("timeMs");
                        pp.confidence = (float) o.optDouble("confidence", 0.5);
                        points.add(pp);
                    }
                    // The list returned by r1 replaces the parsed points before Z0 receives it.
                    points = SelfStudyActivity.r1(this.this$0, points);
                    SelfStudyActivity.Z0(this.this$0, points);
                    SelfStudyActivity.g1(this.this$0, this.val$finalName + " (" + SelfStudyActivity.Q0(this.this$0).size() + "个音符)");
                    // Map the detected key onto one of the stage key options
                    try {
                        JSONObject pd2 = response.optJSONObject("pitch_data");
                        if (pd2 != null) {
                            JSONObject pd2Key = pd2.optJSONObject("key");
                            if (pd2Key != null) {
                                String k = pd2Key.optString("key", "C");
                                String m = pd2Key.optString("mode", "major");
                                // Any mode other than "major" maps to 小调. Key "A" with mode
                                // "minor" gives "a小调", whose lowercase prefix matches "a小调 (无升降)".
                                // Key "Bb" major gives "bb大调", which "B大调 (5个#)" does not match. A
                                // key absent from the list, such as "C#" major, stores nothing.
                                String keyStr = k + (m.equals("major") ? "大调" : "小调");
                                String[] keys = {"C大调 (无升降)","G大调 (1个#)","D大调 (2个#)","A大调 (3个#)","E大调 (4个#)","B大调 (5个#)","F#大调 (6个#)","F大调 (1个b)","Bb大调 (2个b)","Eb大调 (3个b)","Ab大调 (4个b)","Db大调 (5个b)","a小调 (无升降)","e小调 (1个#)","b小调 (2个#)","f#小调 (3个#)","d小调 (1个b)","g小调 (2个b)","c小调 (3个b)"};
                                // The loop stops at the first entry whose lowercase form starts
                                // with keyStr.
                                for (String kk : keys) { if (kk.toLowerCase().startsWith(keyStr.toLowerCase())) { SelfStudyActivity.R0(this.this$0).edit().putString("stage_1_key", kk).apply(); break; } }
                            }
                        }
                    } catch (Exception ignored) {}
                    this.this$0.runOnUiThread(new SelfStudyProgressTask(this, val$progressDialog, 0));
                } else {
                    // An empty or missing contour posts code 1, the same outcome as a missing
                    // pitch_count or pitch_data.
                    this.this$0.runOnUiThread(new SelfStudyProgressTask(this, val$progressDialog, 1));
                }
            } else {
                this.this$0.runOnUiThread(new SelfStudyProgressTask(this, val$progressDialog, 1));
            }
        } catch (Exception e) {
            // Any parse failure posts code 1 through SelfStudyProgressRunnable, the class the
            // notes path uses, while the contour path uses SelfStudyProgressTask.
            this.this$0.runOnUiThread(new SelfStudyProgressRunnable(this, val$progressDialog, 1));
        }
    }

    @Override
    public void onError(String error) {
        this.this$0.runOnUiThread(() -> showUploadError(this, this.val$progressDialog, error));
    }

}
