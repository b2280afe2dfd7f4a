package com.alsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 选曲子时 getSongs 的回话：有示范曲就列出来（加“手填曲名…”），也可以拍照识谱取一首；
 * 老师还没有示范曲时，问手填还是拍照。
 */
class TeacherAssignActivity$2 implements ApiService.ApiCallback {
    final TeacherAssignActivity this$0;

    TeacherAssignActivity$2(TeacherAssignActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onSuccess(JSONObject r) {
        TeacherAssignActivity a = this$0;
        JSONArray items = r.optJSONArray("items");
        if (items == null || items.length() == 0) {
            showNoSongDialog(this);
            return;
        }
        List<JSONObject> songs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            songs.add(items.optJSONObject(i));
            names.add(items.optJSONObject(i).optString("title") + " · ♩=" + items.optJSONObject(i).optInt("bpm", 90));
        }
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
    static void showNoSongDialog(TeacherAssignActivity$2 callback) {
        new AlertDialog.Builder(callback.this$0).setTitle("还没有示范曲").setMessage("先录示范曲，或者手填曲名、拍照识谱取一首")
                .setPositiveButton("手填曲名", (dialog, which) -> onDialogClick(callback, dialog, which))
                .setNeutralButton("📷 拍照识谱", (dialog, which) -> choosePhotoOcr(callback, dialog, which))
                .setNegativeButton("取消", null).show();
    }

    static void onDialogClick(TeacherAssignActivity$2 callback, DialogInterface dialog, int which) {
        openManualInput(callback.this$0);
    }

    /** 拍照识谱：识出来的曲名回到这页（TeacherAssignActivity.onResume） */
    static void choosePhotoOcr(TeacherAssignActivity$2 callback, DialogInterface dialog, int which) {
        callback.this$0.photoPending = true;
        com.alsanex.photo.PhotoScoreHandoff.clear();
        callback.this$0.startActivity(new Intent(callback.this$0, PhotoOcrActivity.class));
    }

    static void openManualInput(TeacherAssignActivity a) {
        EditText name = new EditText(a);
        name.setHint("曲名");
        new AlertDialog.Builder(a).setTitle("手填曲名").setView(name)
                .setPositiveButton("确定", (d2, w2) -> TeacherAssignActivity.onManualSongConfirm(a, name, d2, w2)).show();
    }
}
