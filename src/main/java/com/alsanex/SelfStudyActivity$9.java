/*
 * Handles the reply that lists uploaded sample recordings. For a missing or empty items list,
 * onSuccess posts SelfStudyMenuRunnable with 0. Otherwise it posts a step that builds a chooser
 * from parallel title, pitch, notes, rhythm, tempo and key arrays, and onError posts the same
 * runnable with 1. Picking a sample hands that index's values to the activity, reads the time
 * signature from the matching item, and posts a call to q1. Dialogs and toasts use act, while the
 * data calls go through this$0.
 */
package com.alsanex;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONObject;

class SelfStudyActivity$9 implements ApiService.ApiCallback {
    final SelfStudyActivity this$0;
    final SelfStudyActivity act;

    public SelfStudyActivity$9(SelfStudyActivity activity, SelfStudyActivity act) {
        this.this$0 = activity;
        this.act = act;
    }

    // Entry points used by the UI-thread runnables
    public static void showSampleList(SelfStudyActivity$9 callback, JSONArray items, SelfStudyActivity act) {
        callback.buildSampleDialog(items, act);
    }

    public static void showEmptySampleDialog(SelfStudyActivity act) {
        applyNoSamples(act);
    }

    public static void runRefresh(SelfStudyActivity$9 callback) {
        callback.refresh();
    }

    public static void showSampleLoadError(SelfStudyActivity act) {
        applyListError(act);
    }

    private void buildSampleDialog(JSONArray items, SelfStudyActivity act) {
        String[] titles = new String[items.length()];
        String[] pitchDatas = new String[items.length()];
        String[] notesDatas = new String[items.length()];
        String[] rhythmDatas = new String[items.length()];
        int[] bpms = new int[items.length()];
        String[] keyDatas = new String[items.length()];
        // Row i fills slot i of every array, so the chooser's which index selects matching values.
        // A missing notes array stays "[]", a missing rhythm becomes an empty string, and a
        // missing bpm becomes 0.
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            titles[i] = "📁 " + item.optString("book_name", "");
            String notes = "[]";
            pitchDatas[i] = item.optString("pitch_data", "[]");
            if (item.optJSONArray("notes") != null) {
                notes = item.optJSONArray("notes").toString();
            }
            notesDatas[i] = notes;
            rhythmDatas[i] = item.optJSONArray("rhythm") != null ? item.optJSONArray("rhythm").toString() : "";
            bpms[i] = item.optInt("bpm", 0);
            // The key is read with optString, so it is passed on as a string and defaults to
            // empty.
            keyDatas[i] = item.optString("key", "");
        }
        new AlertDialog.Builder(act).setTitle("📂 选择示范音频")
                .setItems(titles, (di, which) -> onSampleChosen(titles, pitchDatas, keyDatas, notesDatas, rhythmDatas,
                        bpms, items, act, di, which))
                .setNegativeButton("稍后上传", null).show();
    }

    private static void applyListError(SelfStudyActivity act) {
        Toast.makeText(act, "获取音频列表失败", 0).show();
    }

    private static void applyNoSamples(SelfStudyActivity act) {
        new AlertDialog.Builder(act).setTitle("📂 选择示范音频")
                .setMessage("你还没有上传过示范音频\n请先制定一个练习计划并上传参考音频")
                .setNegativeButton("关闭", null).show();
    }

    private void refresh() {
        SelfStudyActivity.q1(this.this$0);
    }

    private void onSampleChosen(String[] titles, String[] pitchDatas, String[] keyDatas, String[] notesDatas,
            String[] rhythmDatas, int[] bpms, JSONArray items, SelfStudyActivity act, DialogInterface di, int which) {
        // Any exception in these steps is caught below and shown as a toast with its message, and
        // in that case the q1 call is not posted.
        try {
            // n1 gets its status view through P0 rather than through a captured view.
            SelfStudyActivity.n1(this.this$0, titles[which], pitchDatas[which], keyDatas[which],
                    SelfStudyActivity.P0(this.this$0));
            SelfStudyActivity.d1(this.this$0, notesDatas[which]);
            SelfStudyActivity.e1(this.this$0, rhythmDatas[which]);
            SelfStudyActivity.a1(this.this$0, bpms[which]);
            SelfStudyActivity.setCurrentSong(this.this$0, titles[which]);
            SelfStudyActivity.s1(this.this$0, titles[which]);
            // Unlike the search chooser, this one always passes the notes to d1 first. d1 is then
            // called again with an empty string when S0 reads as "[]".
            if (SelfStudyActivity.S0(this.this$0).equals("[]")) {
                SelfStudyActivity.d1(this.this$0, "");
            }
            // A null item leaves f1 uncalled, and a missing time signature passes 0. Failures here
            // do not stop the q1 call below.
            try {
                JSONObject item = items.optJSONObject(which);
                if (item != null) {
                    SelfStudyActivity.f1(this.this$0, item.optInt("time_sig_numerator", 0));
                }
            } catch (Exception e) {
            }
            this.this$0.runOnUiThread(() -> runRefresh(this));
        } catch (Exception e) {
            Toast.makeText(act, "加载失败: " + e.getMessage(), 0).show();
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Any exception in this block is swallowed by the empty catch, and then neither a dialog
        // nor a toast appears.
        try {
            final JSONArray items = response.optJSONArray("items");
            // A null or empty list posts code 0 instead of showing an empty chooser.
            if (items == null || items.length() == 0) {
                this.this$0.runOnUiThread(new SelfStudyMenuRunnable(act, 0));
                return;
            }
            this.this$0.runOnUiThread(() -> showSampleList(this, items, act));
        } catch (Exception e) {}
    }

    @Override
    public void onError(String error) {
        // API errors post code 1, and the error string is not passed on.
        this.this$0.runOnUiThread(new SelfStudyMenuRunnable(act, 1));
    }

}
