/*
 * Builds one homework assignment from a song title, a tempo, a repeat count and a target class,
 * then sends it with batchAssign. The song comes from the teacher's demo-song list, a typed title,
 * or the photo score screen. The photo path sets photoPending before leaving, and onResume reads
 * the title and bpm from PhotoScoreHandoff when the page returns. The class is either passed in as
 * class_id or picked from getTeacherClasses. onAssignClick requires both a song and a class before
 * calling the server, and shows the outcome in tvResult.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import android.content.Intent;
import java.util.List;

/**
 * 布置作业：从示范曲里挑一首（或手填曲名），定速度和遍数，布置给一个班（batchAssign）。
 * 从班级详情进来时班已选好。
 */
public class TeacherAssignActivity extends AppCompatActivity {

    /**
     * 0 means no class is chosen, and onAssignClick refuses any value that is not above 0.
     */
    private int classId;
    private String className = "";
    /**
     * Empty means no song is chosen yet; setSong and onManualSongConfirm fill it.
     */
    private String song = "";
    /**
     * Tempo sent with the assignment. It defaults to 90 and is reset to 90 when a title is typed
     * by hand.
     */
    private int bpm = 90;
    /** 去拍照识谱取曲子了，回来时接它的结果 */
    boolean photoPending;
    private EditText etTimes;
    private TextView tvSong, tvTarget, tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which leaves the class to be picked on this screen.
        classId = getIntent().getIntExtra("class_id", 0);
        LinearLayout root = Page.column(this);
        Page.button(root, "返回", new TeacherAssignClickListener(this, 0));
        TextView title = Page.label(root, "布置作业", 22);
        tvSong = new TextView(this);
        tvSong.setText("还没选曲子");
        root.addView(tvSong);
        Page.button(root, "选曲子", new TeacherAssignClickListener(this, 1));
        tvTarget = new TextView(this);
        tvTarget.setText(classId > 0 ? "布置给这个班" : "还没选班");
        root.addView(tvTarget);
        Page.button(root, "选班", new TeacherAssignAltClickListener(this, 0));
        etTimes = new EditText(this);
        etTimes.setHint("练几遍");
        // Prefilled with 3, the same value onAssignClick falls back to when the text is not a
        // number.
        etTimes.setText("3");
        root.addView(etTimes);
        Page.button(root, "布置", new TeacherAssignAltClickListener(this, 1));
        tvResult = new TextView(this);
        root.addView(tvResult);
        setContentView(root);
        ThemeBar.apply(this);
    }

    public static void onBackClick(TeacherAssignActivity a, View v) {
        a.finish();
    }

    /** 示范曲（getSongs）里挑一首；最后一项是手填曲名（TeacherAssignActivity.SongListCallback 接回话） */
    public static void onSongPickClick(TeacherAssignActivity a, View v) {
        ApiService.getInstance(a).getSongs(UserManager.getInstance(a).getToken(), new TeacherAssignActivity.SongListCallback(a));
    }

    /** 从拍照识谱回来：识出的曲名和速度就是这次的曲子 */
    @Override
    protected void onResume() {
        super.onResume();
        // Nothing happens unless this screen launched the photo flow and a non-empty title came
        // back. If the title is still empty, the flag stays set so a later resume can pick up the
        // result. Clearing the flag after use stops a later resume from applying the same result
        // again.
        if (!photoPending || com.alsanex.photo.PhotoScoreHandoff.getTitle().isEmpty()) return;
        photoPending = false;
        setSong(this, com.alsanex.photo.PhotoScoreHandoff.getTitle(), com.alsanex.photo.PhotoScoreHandoff.getBpm());
    }

    static void setSong(TeacherAssignActivity a, String title, int bpm) {
        // Shared by the demo-song list and the photo path. The label shows title and tempo, so a
        // title X at 120 reads '🎵 X · ♩=120'.
        a.song = title;
        a.bpm = bpm;
        a.tvSong.setText("🎵 " + a.song + " · ♩=" + a.bpm);
    }

    public static void onManualSongConfirm(TeacherAssignActivity a, EditText name, DialogInterface dialog, int which) {
        // The typed title is trimmed. An all-blank entry leaves song empty, so the label returns
        // to the unselected text and assigning stays blocked.
        a.song = name.getText().toString().trim();
        a.bpm = 90;
        a.tvSong.setText(a.song.isEmpty() ? "还没选曲子" : "🎵 " + a.song);
    }

    /** 老师的班级里挑一个 */
    public static void onTargetPickClick(TeacherAssignActivity a, View v) {
        ApiService.getInstance(a).getTeacherClasses(UserManager.getInstance(a).getToken(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                JSONArray classes = r.optJSONArray("classes");
                // A reply without a classes array gives a dialog with no rows.
                int n = classes == null ? 0 : classes.length();
                String[] names = new String[n];
                for (int i = 0; i < n; i++) names[i] = classes.optJSONObject(i).optString("name");
                new AlertDialog.Builder(a).setTitle("布置给哪个班").setItems(names, (dialog, which) -> {
                    // which is the tapped row index, and names was filled in the same order as
                    // classes, so the id and the name come from the same entry.
                    a.classId = classes.optJSONObject(which).optInt("id");
                    a.className = names[which];
                    a.tvTarget.setText("布置给 " + a.className);
                }).show();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(a, "班级没拉到：" + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void onAssignClick(TeacherAssignActivity a, View v) {
        // The song is checked first, so when neither is set the message asks for the song.
        if (a.song.isEmpty() || a.classId <= 0) {
            a.tvResult.setText(a.song.isEmpty() ? "先选曲子" : "先选班");
            return;
        }
        int times;
        try {
            // Counts below 1 are raised to 1, so 0 or -2 becomes 1. Empty, non-numeric or
            // out-of-int-range text throws NumberFormatException and falls back to 3.
            times = Math.max(1, Integer.parseInt(a.etTimes.getText().toString().trim()));
        } catch (NumberFormatException e) {
            times = 3;
        }
        // The same song title goes into three argument positions, along with an empty list, the
        // fixed values 0 and "full", the chosen tempo and the repeat count.
        ApiService.getInstance(a).batchAssign(UserManager.getInstance(a).getToken(), a.classId, new ArrayList<>(), a.song, a.song,
                0, a.bpm, times, "full", a.song, "", new ApiService.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject r) {
                        // Shows the server's message when the reply has one, otherwise a default
                        // text.
                        a.tvResult.setText(r.optString("message", "已布置"));
                    }

                    @Override
                    public void onError(String message) {
                        a.tvResult.setText("没布置上：" + message);
                    }
                });
    }

    /**
     * 选曲子时 getSongs 的回话：有示范曲就列出来（加“手填曲名…”），也可以拍照识谱取一首；
     * 老师还没有示范曲时，问手填还是拍照。
     */
    static class SongListCallback implements ApiService.ApiCallback {
        /**
         * this$0 is the activity that asked for the list; every dialog and the photoPending flag
         * work through it.
         */
        final TeacherAssignActivity this$0;

        SongListCallback(TeacherAssignActivity activity) {
            this.this$0 = activity;
        }

        @Override
        public void onSuccess(JSONObject r) {
            TeacherAssignActivity a = this$0;
            JSONArray items = r.optJSONArray("items");
            // A null or empty items array opens the no-song dialog instead of an empty list.
            if (items == null || items.length() == 0) {
                showNoSongDialog(this);
                return;
            }
            List<JSONObject> songs = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                songs.add(items.optJSONObject(i));
                // Entries without bpm are shown with 90 and also picked with 90.
                names.add(items.optJSONObject(i).optString("title") + " · ♩=" + items.optJSONObject(i).optInt("bpm", 90));
            }
            // Appended last, so its index equals songs.size(). With 3 songs, index 3 is this
            // entry, and the click handler tells it apart with which < songs.size().
            names.add("手填曲名…");
            new AlertDialog.Builder(a).setTitle("选曲子").setItems(names.toArray(new String[0]), (dialog, which) -> {
                if (which < songs.size()) TeacherAssignActivity.setSong(a, songs.get(which).optString("title"), songs.get(which).optInt("bpm", 90));
                else openManualInput(a);
            }).setNeutralButton("📷 拍照识谱", (dialog, which) -> choosePhotoOcr(this, dialog, which)).show();
        }

        @Override
        public void onError(String message) {
            Toast.makeText(this$0, "曲子没拉到：" + message, Toast.LENGTH_LONG).show();
        }

        /** 还没有示范曲：手填曲名，或拍照识谱取一首 */
        static void showNoSongDialog(SongListCallback callback) {
            // The cancel button has a null listener, so it only closes the dialog.
            new AlertDialog.Builder(callback.this$0).setTitle("还没有示范曲").setMessage("先录示范曲，或者手填曲名、拍照识谱取一首")
                    .setPositiveButton("手填曲名", (dialog, which) -> onDialogClick(callback, dialog, which))
                    .setNeutralButton("📷 拍照识谱", (dialog, which) -> choosePhotoOcr(callback, dialog, which))
                    .setNegativeButton("取消", null).show();
        }

        static void onDialogClick(SongListCallback callback, DialogInterface dialog, int which) {
            openManualInput(callback.this$0);
        }

        /** 拍照识谱：识出来的曲名回到这页（TeacherAssignActivity.onResume） */
        static void choosePhotoOcr(SongListCallback callback, DialogInterface dialog, int which) {
            // The flag is set and the handoff cleared before the photo screen starts, so onResume
            // only sees a title produced by this trip.
            callback.this$0.photoPending = true;
            com.alsanex.photo.PhotoScoreHandoff.clear();
            callback.this$0.startActivity(new Intent(callback.this$0, PhotoOcrActivity.class));
        }

        static void openManualInput(TeacherAssignActivity a) {
            // This same EditText is read by the confirm callback, so the typed text reaches
            // onManualSongConfirm through it.
            EditText name = new EditText(a);
            name.setHint("曲名");
            new AlertDialog.Builder(a).setTitle("手填曲名").setView(name)
                    .setPositiveButton("确定", (d2, w2) -> TeacherAssignActivity.onManualSongConfirm(a, name, d2, w2)).show();
        }
    }
}
