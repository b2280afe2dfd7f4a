/*
 * Handles the reply to a piece search. onSuccess turns the reply's items into parallel title,
 * pitch, notes and key arrays, each in the same order as the items array. It then posts to the UI
 * thread a step that dismisses the search dialog and opens a chooser list. Picking an entry hands
 * that index's values to the activity, adds the time signature, rhythm and tempo from the matching
 * item, and posts a call to q1. No match, a parse failure or an API error instead write a message
 * into val$tvResult and re-enable the search dialog's positive button.
 */
package com.alsanex;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

class SelfStudyActivity$10 implements ApiService.ApiCallback {
    final SelfStudyActivity this$0;
    final TextView val$tvResult;
    final AlertDialog val$dialog;
    final TextView val$tvStatus;
    /** The tempo a search by tempo asked for (0 for a plain search); only a piece picked from its results takes it. */
    final int val$searchBpm;

    public SelfStudyActivity$10(SelfStudyActivity activity, TextView tvResult, AlertDialog dialog, TextView tvStatus, int searchBpm) {
        this.this$0 = activity;
        this.val$searchBpm = searchBpm;
        this.val$tvResult = tvResult;
        this.val$dialog = dialog;
        this.val$tvStatus = tvStatus;
    }

    // Entry points used by the UI-thread runnables
    public static void showResults(SelfStudyActivity$10 callback, AlertDialog dialog, String[] titles,
            String[] pitchDatas, String[] keyDatas, TextView tvStatus, String[] notesDatas, JSONArray items) {
        callback.showResultsDialog(dialog, titles, pitchDatas, keyDatas, tvStatus, notesDatas, items);
    }

    public static void showSearchError(TextView tvResult, String error, AlertDialog dialog) {
        applySearchError(tvResult, error, dialog);
    }

    public static void runRefresh(SelfStudyActivity$10 callback) {
        callback.refresh();
    }

    public static void showParseFailed(TextView tvResult, AlertDialog dialog) {
        applyParseFailed(tvResult, dialog);
    }

    private static void applySearchError(TextView tvResult, String error, AlertDialog dialog) {
        tvResult.setText("搜索失败: " + error);
        // getButton(-1) is AlertDialog.BUTTON_POSITIVE, so this re-enables the search dialog's
        // confirming button after a failed search.
        dialog.getButton(-1).setEnabled(true);
    }

    private void refresh() {
        SelfStudyActivity.q1(this.this$0);
    }

    /**
     * which is the tapped row and indexes every array and items alike, because onSuccess filled
     * them all in one loop over items. Notes equal to "[]" (the default for an item without a
     * notes array) skip d1 entirely.
     */
    private void onSongChosen(String[] titles, String[] pitchDatas, String[] keyDatas, TextView tvStatus,
            String[] notesDatas, JSONArray items, DialogInterface di, int which) {
        SelfStudyActivity.n1(this.this$0, titles[which], pitchDatas[which], keyDatas[which], tvStatus);
        SelfStudyActivity.setCurrentSong(this.this$0, titles[which]);
        SelfStudyActivity.s1(this.this$0, titles[which]);
        String notes = notesDatas[which];
        if (notes != null && !notes.equals("[]")) {
            SelfStudyActivity.d1(this.this$0, notesDatas[which]);
        }
        // If items.getJSONObject or a setter throws, the steps after the failing one are skipped
        // silently, yet the q1 call below is still posted.
        try {
            JSONObject item = items.getJSONObject(which);
            SelfStudyActivity.f1(this.this$0, item.optInt("time_sig_numerator", 0));
            SelfStudyActivity.e1(this.this$0,
                    item.optJSONArray("rhythm") != null ? item.optJSONArray("rhythm").toString() : "");
            // A tempo search wins over the item's own tempo. searchBpm 90 with item bpm 120 gives
            // 90, and searchBpm 0 gives 120, or 0 when the item has no bpm.
            SelfStudyActivity.a1(this.this$0, val$searchBpm > 0 ? val$searchBpm : item.optInt("bpm", 0));
        } catch (Exception e) {
        }
        this.this$0.runOnUiThread(() -> runRefresh(this));
    }

    private void showResultsDialog(AlertDialog dialog, String[] titles, String[] pitchDatas, String[] keyDatas,
            TextView tvStatus, String[] notesDatas, JSONArray items) {
        // The search dialog is dismissed before the chooser opens, and the chooser's rows follow
        // the order of items.
        dialog.dismiss();
        new AlertDialog.Builder(this.this$0).setTitle("选择曲目")
                .setItems(titles, (di, which) -> onSongChosen(titles, pitchDatas, keyDatas, tvStatus, notesDatas,
                        items, di, which))
                .setNegativeButton("取消", null).show();
    }

    private static void applyParseFailed(TextView tvResult, AlertDialog dialog) {
        tvResult.setText("解析失败");
        dialog.getButton(-1).setEnabled(true);
    }

    @Override
    public void onSuccess(JSONObject response) {
        try {
            // A reply without "found", or with it false, counts as no match, and the chooser is
            // never shown.
            if (!response.optBoolean("found", false)) {
                this.val$tvResult.setText("未找到匹配曲目");
                this.val$dialog.getButton(-1).setEnabled(true);
                return;
            }

            // getJSONArray throws when "items" is missing or not an array, which lands in the
            // catch and shows the parse-failure text.
            final JSONArray items = response.getJSONArray("items");
            final String[] titles = new String[items.length()];
            final String[] pitchDatas = new String[items.length()];
            final String[] notesDatas = new String[items.length()];
            final String[] keyDatas = new String[items.length()];
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                String uploader = item.optString("uploader_name", "");
                String label = uploader.isEmpty() ? "" : " · 👩‍🏫 " + uploader;
                titles[i] = item.optString("book_name", "未命名") + label;
                pitchDatas[i] = item.optString("pitch_data", "[]");
                // Items without a notes array get "[]", which onSongChosen treats as no notes to
                // pass to d1.
                notesDatas[i] = item.optJSONArray("notes") != null ? item.optJSONArray("notes").toString() : "[]";
                JSONObject keyObj = item.optJSONObject("key");
                // The key object travels as its JSON text, or as an empty string when it is
                // absent.
                keyDatas[i] = keyObj != null ? keyObj.toString() : "";
            }

            // The arrays are final so the posted lambda can capture them, and items goes along so
            // a later pick can read the chosen item's extra fields.
            this.this$0.runOnUiThread(() -> showResults(this, this.val$dialog, titles, pitchDatas, keyDatas, this.val$tvStatus, notesDatas, items));
        } catch (Exception e) {
            this.this$0.runOnUiThread(() -> showParseFailed(this.val$tvResult, this.val$dialog));
        }
    }

    @Override
    public void onError(String error) {
        // The error text is shown after the 搜索失败 prefix on the UI thread, and the positive button
        // is re-enabled there too.
        this.this$0.runOnUiThread(() -> showSearchError(this.val$tvResult, error, this.val$dialog));
    }

}
