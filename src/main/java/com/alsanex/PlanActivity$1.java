package com.alsanex;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/** “从曲库选曲子”：getSongs 的回话列成一张单子，点一首就把曲名（和速度）填进计划 */
class PlanActivity$1 implements ApiService.ApiCallback {
    final PlanActivity this$0;

    PlanActivity$1(PlanActivity activity) {
        this.this$0 = activity;
    }

    @Override
    public void onSuccess(JSONObject r) {
        JSONArray items = r.optJSONArray("items");
        if (items == null || items.length() == 0) {
            Toast.makeText(this$0, "曲库里还没有曲子，直接填曲名吧", Toast.LENGTH_LONG).show();
            return;
        }
        LinearLayout box = Page.column(this$0);
        Dialog dialog = new AlertDialog.Builder(this$0).setTitle("从曲库选曲子").setView(box).create();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            String title = item.optString("title");
            Page.button(box, title + " · ♩=" + item.optInt("bpm", 0), v -> onDialogItemClick(this, title, dialog, item, v));
        }
        Page.button(box, "取消", v -> PlanActivity.onDialogButtonClick(dialog, v));
        dialog.show();
    }

    @Override
    public void onError(String message) {
        Toast.makeText(this$0, "曲库没拉到：" + message, Toast.LENGTH_LONG).show();
    }

    static void onDialogItemClick(PlanActivity$1 callback, String title, Dialog dialog, JSONObject item, View v) {
        PlanActivity.pickSong(callback.this$0, title, item.optInt("bpm", 0));
        dialog.dismiss();
    }
}
