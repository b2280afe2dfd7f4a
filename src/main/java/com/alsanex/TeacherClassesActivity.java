/*
 * Lists the teacher's classes, creates new ones from a typed name, and opens a class's detail
 * screen when its row is tapped. load asks getTeacherClasses for the list and rebuilds the rows.
 * It runs on every resume, so returning from a class detail refreshes the student counts, and it
 * runs again after a class is created.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/** 老师的班级：列出班级（名字、邀请码、人数），新建班级，点一个班进班级详情。 */
public class TeacherClassesActivity extends AppCompatActivity {

    /**
     * Holds one row per class, or a single empty-state text.
     */
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = Page.column(this);
        Page.button(root, "返回", v -> onViewClick(this, v));
        Page.label(root, "我的班级", 22);
        Button create = new Button(this);
        create.setText("＋ 新建班级");
        // A new EditText is created on each tap, so each dialog starts blank.
        create.setOnClickListener(v -> {
            EditText name = new EditText(this);
            name.setHint("班级名");
            new AlertDialog.Builder(this).setTitle("新建班级").setView(name)
                    .setPositiveButton("建班", (dialog, which) -> onCreateDialogConfirm(this, name, dialog, which))
                    .setNegativeButton("取消", null).show();
        });
        root.addView(create);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        setContentView(root);
        ThemeBar.apply(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Called only from here, which also covers the first display after onCreate.
        load();
    }

    private void load() {
        ApiService.getInstance(this).getTeacherClasses(UserManager.getInstance(this).getToken(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                // Rows are cleared first so each load replaces the list instead of appending to
                // it.
                list.removeAllViews();
                JSONArray classes = r.optJSONArray("classes");
                for (int i = 0; classes != null && i < classes.length(); i++) {
                    JSONObject c = classes.optJSONObject(i);
                    TextView row = new TextView(TeacherClassesActivity.this);
                    // A class named A with invite code XYZ and 12 students reads '🏫 A · 邀请码 XYZ ·
                    // 12 人'.
                    row.setText("🏫 " + c.optString("name") + " · 邀请码 " + c.optString("invite_code") + " · " + c.optInt("student_count") + " 人");
                    row.setTextSize(16);
                    row.setPadding(0, 16, 0, 16);
                    // The row carries the id and name under class_id and class_name, the extras
                    // the detail screen reads.
                    row.setOnClickListener(v -> startActivity(new Intent(TeacherClassesActivity.this, TeacherClassDetailActivity.class)
                            .putExtra("class_id", c.optInt("id")).putExtra("class_name", c.optString("name"))));
                    list.addView(row);
                }
                // The empty-state text also appears when the classes array is missing.
                if (list.getChildCount() == 0) {
                    TextView empty = new TextView(TeacherClassesActivity.this);
                    empty.setText("还没有班级，先建一个");
                    list.addView(empty);
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(TeacherClassesActivity.this, "班级没拉到：" + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void onViewClick(TeacherClassesActivity a, View v) {
        a.finish();
    }

    public static void onCreateDialogConfirm(TeacherClassesActivity a, EditText name, DialogInterface dialog, int which) {
        // The name is only trimmed before sending; there is no local check for an empty name.
        ApiService.getInstance(a).createClass(UserManager.getInstance(a).getToken(), name.getText().toString().trim(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                // The toast uses the name from the reply rather than the typed text.
                Toast.makeText(a, "班级已建：" + r.optString("name"), Toast.LENGTH_SHORT).show();
                // Reloading makes the new class appear without leaving the screen.
                a.load();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(a, "没建成：" + message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
