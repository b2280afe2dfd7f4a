/*
 * Builds a practice-plan form in code, prefills it from the launching intent's prefill_* extras,
 * and sends it to the server through ApiService.createPlan. The form's state lives in activity
 * fields: the text fields, the target repeat count and scheduleTime. The static click handlers
 * change that state and call showTimes to redraw it. A reference recording picked with the system
 * document picker is copied to a cache file and uploaded under the current song name, so the song
 * name must be filled in first. After a successful save the activity finishes, unless a reminder
 * time is set and exact alarms are not allowed; in that case it first offers the system's
 * exact-alarm settings.
 */
package com.alsanex;

import android.app.AlarmManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import android.app.Dialog;
import org.json.JSONArray;

/**
 * 新建练习计划：曲名、教材、速度、遍数、提醒时刻和小节范围，可附一段参考录音；
 * 从作业进来时按 prefill_* 预填。保存走 createPlan；定了时刻而精确闹钟没开时，先问一声要不要去开。
 */
public class PlanActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks to recognise the audio picker's result.
     */
    private static final int REQ_PICK_AUDIO = 4201;

    private EditText etSong, etBook, etBpm, etRange;
    private TextView tvTimes, tvTime, tvRef;
    /**
     * Target repeat count. The plus and minus handlers keep it within 1..99, and the prefill is
     * clamped to at least 1.
     */
    private int times = 1;
    /**
     * Reminder time as zero-padded 24-hour HH:mm. The empty string means no reminder, both on
     * screen and in what createPlan receives.
     */
    private String scheduleTime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        LinearLayout root = Page.column(this);
        Page.button(root, "返回", new PlanClickListener(this, 0));
        Page.label(root, "新建练习计划", 22);
        etSong = field(root, "曲名", in.getStringExtra("prefill_song_name"));
        Page.button(root, "从曲库选曲子", v -> ApiService.getInstance(this).getSongs(UserManager.getInstance(this).getToken(), new PlanActivity.SongListCallback(this)));
        etBook = field(root, "教材", in.getStringExtra("prefill_book_source"));
        // Without a prefill_bpm extra the speed field starts at 80.
        etBpm = field(root, "速度", String.valueOf(in.getIntExtra("prefill_bpm", 80)));
        etBpm.setInputType(InputType.TYPE_CLASS_NUMBER);
        String range = in.getStringExtra("prefill_measure_range");
        // A prefilled range of "full" shows as an empty field, and onSavePlanClicked turns an
        // empty field back into "full". A missing extra also leaves the field empty.
        etRange = field(root, "小节范围（如 3-8，整首留空）", "full".equals(range) ? "" : range);
        // A missing, zero or negative prefill becomes 1; for example 0 gives 1. Only the lower
        // bound is applied here.
        times = Math.max(1, in.getIntExtra("prefill_target_times", 1));
        LinearLayout row = new LinearLayout(this);
        Page.button(row, "－", new PlanClickListener2(this, 1));
        tvTimes = new TextView(this);
        tvTimes.setTextSize(16);
        row.addView(tvTimes);
        Page.button(row, "＋", new PlanClickListener(this, 2));
        root.addView(row);
        tvTime = new TextView(this);
        tvTime.setTextSize(16);
        root.addView(tvTime);
        Page.button(root, "定提醒时刻", new PlanClickListener2(this, 2));
        Page.button(root, "不提醒", new PlanClickListener(this, 1));
        tvRef = new TextView(this);
        root.addView(tvRef);
        Page.button(root, "附参考录音", new PlanClickListener2(this, 0));
        Page.button(root, "保存计划", new PlanClickListener(this, 3));
        setContentView(root);
        ThemeBar.apply(this);
        // First draw of the repeat-count and reminder labels, which stay blank until this call.
        showTimes();
    }

    private EditText field(LinearLayout parent, String hint, String value) {
        EditText e = new EditText(this);
        e.setHint(hint);
        e.setSingleLine(true);
        // A null prefill leaves the field empty, so only the hint shows.
        if (value != null) e.setText(value);
        parent.addView(e);
        return e;
    }

    /**
     * Redraws both labels from times and scheduleTime. Every handler that changes either value
     * calls it afterwards.
     */
    private void showTimes() {
        tvTimes.setText("  目标 " + times + " 遍  ");
        tvTime.setText(scheduleTime.isEmpty() ? "不提醒" : "每天 " + scheduleTime + " 提醒");
    }

    public static void onActionClick(PlanActivity a, View v) {
        a.finish();
    }

    public static void onOptionClick(PlanActivity a, View v) {
        a.scheduleTime = "";
        a.showTimes();
    }

    public static void onAdjustClick(PlanActivity a, View v) {
        // Capped at 99, so further taps leave the count at 99.
        a.times = Math.min(99, a.times + 1);
        a.showTimes();
    }

    public static void onDecreaseTimesClicked(PlanActivity a, View v) {
        // Floored at 1, so the count never reaches 0.
        a.times = Math.max(1, a.times - 1);
        a.showTimes();
    }

    public static void onShowTimePickerClicked(PlanActivity a, View v) {
        TimePicker picker = new TimePicker(a);
        picker.setIs24HourView(true);
        // The picker opens at 19:00 each time, not at the reminder time already chosen.
        picker.setHour(19);
        picker.setMinute(0);
        new AlertDialog.Builder(a).setTitle("每天几点提醒").setView(picker)
                .setPositiveButton("确定", (dialog, id) -> onTimeChosen(a, picker, dialog, id))
                .setNegativeButton("取消", null).show();
    }

    public static void onTimeChosen(PlanActivity a, TimePicker picker, DialogInterface dialog, int id) {
        // Locale.ROOT keeps the digits ASCII. For example, hour 7 and minute 5 give "07:05".
        a.scheduleTime = String.format(java.util.Locale.ROOT, "%02d:%02d", picker.getHour(), picker.getMinute());
        a.showTimes();
    }

    public static void onPickAudioClicked(PlanActivity a, View v) {
        // The openable category limits the picker to documents that can be read as a stream, which
        // uploadReference needs.
        Intent pick = new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("audio/*");
        a.startActivityForResult(pick, REQ_PICK_AUDIO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, a cancelled pick, or a result without a URI are ignored.
        if (requestCode != REQ_PICK_AUDIO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        uploadReference(data.getData());
    }

    /** 曲库列表里点一首：曲名和速度填进表 */
    static void pickSong(PlanActivity a, String title, int bpm) {
        a.etSong.setText(title);
        // A bpm of 0 or less from the library keeps the speed already in the field.
        if (bpm > 0) a.etBpm.setText(String.valueOf(bpm));
    }

    /** 曲库列表的“取消” */
    static void onDialogButtonClick(android.app.Dialog dialog, View v) {
        dialog.dismiss();
    }

    /** 参考录音按曲名上传，服务器分析出音；计划按曲名找到它 */
    private void uploadReference(Uri uri) {
        // The reference is stored under the trimmed song name, so a blank name stops the upload.
        String song = etSong.getText().toString().trim();
        UserManager um = UserManager.getInstance(this);
        if (song.isEmpty()) {
            Toast.makeText(this, "先填曲名，参考录音按曲名存", Toast.LENGTH_LONG).show();
            return;
        }
        // Every pick is copied to the same cache file, so each upload replaces the previous local
        // copy.
        File f = new File(getCacheDir(), "plan_ref.wav");
        try (InputStream is = getContentResolver().openInputStream(uri); OutputStream os = new FileOutputStream(f)) {
            byte[] buf = new byte[8192];
            // Copies 8 KB at a time until read returns no more bytes; the try block closes both
            // streams.
            for (int n; (n = is.read(buf)) > 0; ) os.write(buf, 0, n);
        } catch (Exception e) {
            // A failure to read or write is shown in tvRef, and nothing is uploaded.
            tvRef.setText("录音没读到：" + e.getMessage());
            return;
        }
        tvRef.setText("参考录音分析中…");
        ApiService.getInstance(this).uploadAudio(um.getToken(), song, f.getPath(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                // The reply holds notes and bpm at its top level
                int notes = r.optJSONArray("notes") == null ? 0 : r.optJSONArray("notes").length();
                // For example, a reply with 12 notes and bpm 90 shows "…12 个音，♩=90". Without a bpm
                // key the tempo part is left out.
                tvRef.setText("参考录音已附上：" + notes + " 个音" + (r.has("bpm") ? "，♩=" + r.optInt("bpm") : ""));
            }

            @Override
            public void onError(String message) {
                tvRef.setText("参考录音没传上：" + message);
            }
        });
    }

    public static void onSavePlanClicked(PlanActivity a, View v) {
        UserManager um = UserManager.getInstance(a);
        // When the user is not logged in, the login screen is opened by class name and no plan is
        // sent.
        if (!um.isLoggedIn()) {
            Toast.makeText(a, "请先登录", Toast.LENGTH_SHORT).show();
            a.startActivity(new Intent().setClassName(a, "com.alsanex.LoginActivity"));
            return;
        }
        int bpm;
        try {
            bpm = Integer.parseInt(a.etBpm.getText().toString().trim());
        } catch (NumberFormatException e) {
            // An empty or unparsable speed falls back to 80.
            bpm = 80;
        }
        String range = a.etRange.getText().toString().trim();
        ApiService.getInstance(a).createPlan(um.getToken(), a.etSong.getText().toString().trim(), a.etBook.getText().toString().trim(),
                0, bpm, a.times, a.scheduleTime, range.isEmpty() ? "full" : range, new ApiService.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        Toast.makeText(a, "计划已建", Toast.LENGTH_SHORT).show();
                        AlarmManager am = (AlarmManager) a.getSystemService(ALARM_SERVICE);
                        // Exact alarms count as allowed below Android 12 (S), when no AlarmManager
                        // is returned, or when canScheduleExactAlarms returns true.
                        boolean exact = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || am == null || am.canScheduleExactAlarms();
                        // With no reminder, or with exact alarms allowed, the activity closes at
                        // once. Otherwise it asks before closing.
                        if (a.scheduleTime.isEmpty() || exact) {
                            a.finish();
                            return;
                        }
                        new AlertDialog.Builder(a).setTitle("准点提醒").setMessage("要在 " + a.scheduleTime + " 准点提醒，需要允许「闹钟和提醒」")
                                .setPositiveButton("去允许", (dialog, id) -> onExactAlarmConfirmed(a, a.scheduleTime, dialog, id))
                                .setNegativeButton("不用了", (dialog, id) -> a.finish()).show();
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(a, message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    public static void onExactAlarmConfirmed(PlanActivity a, String time, DialogInterface dialog, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The settings action exists only from S on, so the check guards it. Either way the
            // activity then finishes.
            a.startActivity(new Intent(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + a.getPackageName())));
        }
        a.finish();
    }

    /** “从曲库选曲子”：getSongs 的回话列成一张单子，点一首就把曲名（和速度）填进计划 */
    static class SongListCallback implements ApiService.ApiCallback {
        /**
         * Activity whose form the chosen song fills and whose context shows the dialog and toasts.
         */
        final PlanActivity this$0;

        SongListCallback(PlanActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onSuccess(JSONObject r) {
            JSONArray items = r.optJSONArray("items");
            // A missing or empty items array gives a toast and no dialog.
            if (items == null || items.length() == 0) {
                Toast.makeText(this$0, "曲库里还没有曲子，直接填曲名吧", Toast.LENGTH_LONG).show();
                return;
            }
            LinearLayout box = Page.column(this$0);
            // The dialog is created before its buttons are added, so each button's lambda can
            // dismiss it.
            Dialog dialog = new AlertDialog.Builder(this$0).setTitle("从曲库选曲子").setView(box).create();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                String title = item.optString("title");
                // Labels read like "title · ♩=96". A missing bpm shows 0, and pickSong then leaves
                // the speed field unchanged.
                Page.button(box, title + " · ♩=" + item.optInt("bpm", 0), v -> onDialogItemClick(this, title, dialog, item, v));
            }
            Page.button(box, "取消", v -> PlanActivity.onDialogButtonClick(dialog, v));
            dialog.show();
        }

        @Override
        public void onError(String message) {
            Toast.makeText(this$0, "曲库没拉到：" + message, Toast.LENGTH_LONG).show();
        }

        static void onDialogItemClick(SongListCallback callback, String title, Dialog dialog, JSONObject item, View v) {
            // The form is filled before the dialog closes.
            PlanActivity.pickSong(callback.this$0, title, item.optInt("bpm", 0));
            dialog.dismiss();
        }
    }
}
