/*
 * Lists the teacher's students. For each student, a tap fetches either recent practice records or
 * a parent binding code into the shared tvDetail text below the list. load stores the server's
 * array in students and builds one row per entry, capturing each row's index. The click handlers
 * look the student up by that index in students, so the index matches the array from the latest
 * load. Adding a student by username reloads the list on success.
 */
package com.alsanex;

import android.content.DialogInterface;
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

/**
 * 我的学生：老师名下的学生（班级、练了几次、最好几分）；按用户名加学生，点一个学生看他的练习记录，
 * 给他的家长要一个绑定码。
 */
public class TeacherStudentsActivity extends AppCompatActivity {

    private LinearLayout list;
    /**
     * Shared output for both per-student actions; the reply that arrives last stays shown.
     */
    private TextView tvDetail;
    /**
     * Starts as an empty array so it is never null before the first load; each successful load
     * replaces it.
     */
    private JSONArray students = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density scales the 12-unit top padding of tvDetail to pixels.
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = Page.column(this);
        Page.button(root, "返回", v -> onViewClick(this, v));
        Page.label(root, "我的学生", 22);
        Button add = new Button(this);
        add.setText("＋ 加学生");
        add.setOnClickListener(v -> {
            EditText name = new EditText(this);
            name.setHint("学生的用户名");
            new AlertDialog.Builder(this).setTitle("加学生").setView(name)
                    .setPositiveButton("加入", (dialog, which) -> onConfirmAddClick(this, 0, name.getText().toString().trim(), dialog, which))
                    .setNegativeButton("取消", null).show();
        });
        root.addView(add);
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        tvDetail = new TextView(this);
        tvDetail.setPadding(0, (int) (12 * d), 0, 0);
        root.addView(tvDetail);
        setContentView(root);
        ThemeBar.apply(this);
        // Loaded once here, and again after each successful add.
        load();
    }

    private void load() {
        ApiService.getInstance(this).getTeacherStudents(UserManager.getInstance(this).getToken(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                list.removeAllViews();
                // A missing array becomes an empty one, keeping students non-null.
                students = r.optJSONArray("students") == null ? new JSONArray() : r.optJSONArray("students");
                for (int i = 0; i < students.length(); i++) {
                    JSONObject s = students.optJSONObject(i);
                    String name = s.optString("nickname").isEmpty() ? s.optString("username") : s.optString("nickname");
                    LinearLayout row = new LinearLayout(TeacherStudentsActivity.this);
                    TextView tv = new TextView(TeacherStudentsActivity.this);
                    // Class names are inserted only when that string is non-empty; the practice
                    // count always follows.
                    tv.setText("👤 " + name + (s.optString("class_names").isEmpty() ? "" : " · " + s.optString("class_names"))
                            + " · 练了 " + s.optInt("practice_count") + " 次");
                    // A final copy of i for the lambdas; the same index picks the student in both
                    // handlers.
                    int index = i;
                    tv.setOnClickListener(v -> onItemClick(TeacherStudentsActivity.this, index, name, v));
                    row.addView(tv);
                    Button code = new Button(TeacherStudentsActivity.this);
                    code.setText("家长码");
                    code.setOnClickListener(v -> onParentCodeClick(TeacherStudentsActivity.this, index, name, v));
                    row.addView(code);
                    list.addView(row);
                }
                if (list.getChildCount() == 0) {
                    TextView empty = new TextView(TeacherStudentsActivity.this);
                    empty.setText("还没有学生");
                    list.addView(empty);
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(TeacherStudentsActivity.this, "学生没拉到：" + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void onViewClick(TeacherStudentsActivity a, View v) {
        a.finish();
    }

    public static void onConfirmAddClick(TeacherStudentsActivity a, int index, String username, DialogInterface dialog, int which) {
        ApiService.getInstance(a).addStudentByUsername(UserManager.getInstance(a).getToken(), username, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                Toast.makeText(a, "已添加 " + username, Toast.LENGTH_SHORT).show();
                // Reloading makes the new student appear as a row.
                a.load();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(a, "没加上：" + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** 第 index 个学生的练习记录：最近几次的曲名和分数 */
    public static void onItemClick(TeacherStudentsActivity a, int index, String name, View v) {
        // The index comes from the load that built the row, and it picks the matching entry as
        // long as no later load has replaced students.
        JSONObject student = a.students.optJSONObject(index);
        ApiService.getInstance(a).getStudentReports(UserManager.getInstance(a).getToken(), student.optInt("id"), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                JSONArray records = r.optJSONArray("records");
                StringBuilder sb = new StringBuilder(name + " 的练习：");
                // An empty or missing list prints a not-practised note, and the loop then adds
                // nothing.
                if (records == null || records.length() == 0) sb.append("还没练");
                for (int i = 0; records != null && i < records.length(); i++) {
                    JSONObject rec = records.optJSONObject(i);
                    // Scores are cast to int, which drops the fraction, so 87.9 shows as 87.
                    sb.append("\n· ").append(rec.optString("song_title")).append(" ").append((int) rec.optDouble("score")).append(" 分");
                }
                // Overwrites any earlier record list or binding code.
                a.tvDetail.setText(sb.toString());
            }

            @Override
            public void onError(String message) {
                a.tvDetail.setText("记录没拉到：" + message);
            }
        });
    }

    /** 给第 index 个学生的家长一个绑定码，家长在家长端输入 */
    public static void onParentCodeClick(TeacherStudentsActivity a, int index, String name, View v) {
        // The student id is read from id in the same array the row was built from.
        ApiService.getInstance(a).parentBindCodeForStudent(UserManager.getInstance(a).getToken(), a.students.optJSONObject(index).optInt("id"), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                // Shown in tvDetail rather than in a dialog, so the next action on any student
                // replaces it.
                a.tvDetail.setText(name + " 的家长绑定码：" + r.optString("code"));
            }

            @Override
            public void onError(String message) {
                a.tvDetail.setText("绑定码没拿到：" + message);
            }
        });
    }
}
