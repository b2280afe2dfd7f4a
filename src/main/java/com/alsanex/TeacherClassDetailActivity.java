/*
 * Shows the students of one class, and lets the teacher add a student by username or open the
 * assignment screen for this class. load fetches the class's students and rebuilds the list; it
 * runs at creation and again after each successful add. Adding runs requests in sequence. First
 * the username is added to the teacher. If that fails with a message containing 已添加, the username
 * is looked up in the teacher's student list. Then putInClass adds the found id to this class.
 */
package com.alsanex;

import android.content.Intent;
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

/** 班级详情：班里的学生（练了几次、最好几分），按用户名加学生进班，给全班布置作业。 */
public class TeacherClassDetailActivity extends AppCompatActivity {

    /**
     * Taken from the class_id extra (0 when absent) and used as is for every request.
     */
    private int classId;
    private LinearLayout list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getIntent().getIntExtra("class_id", 0);
        LinearLayout root = Page.column(this);
        Page.label(root, "🏫 " + getIntent().getStringExtra("class_name"), 22);
        Page.button(root, "＋ 加学生", new TeacherClassDetailClickListener(this, 1));
        Page.button(root, "给全班布置作业", new TeacherClassDetailClickListener(this, 0));
        list = new LinearLayout(this);
        list.setOrientation(LinearLayout.VERTICAL);
        root.addView(list);
        setContentView(root);
        ThemeBar.apply(this);
        // Loaded once here; later reloads happen only after an add, not on resume.
        load();
    }

    private void load() {
        ApiService.getInstance(this).getClassStudents(UserManager.getInstance(this).getToken(), classId, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                // Rows are cleared first so repeated loads do not stack duplicates.
                list.removeAllViews();
                JSONArray students = r.optJSONArray("students");
                for (int i = 0; students != null && i < students.length(); i++) {
                    JSONObject s = students.optJSONObject(i);
                    // Uses the nickname when it is non-empty, otherwise the username.
                    String name = s.optString("nickname").isEmpty() ? s.optString("username") : s.optString("nickname");
                    int n = s.optInt("practice_count");
                    TextView row = new TextView(TeacherClassDetailActivity.this);
                    // Zero practices shows a not-practised note instead of a best score. For
                    // example, 4 practices with a best of 88 gives '练了 4 次 · 最好 88 分'.
                    row.setText("👤 " + name + (n == 0 ? " · 还没练" : " · 练了 " + n + " 次 · 最好 " + s.optInt("best_score") + " 分"));
                    // This padding is in raw pixels and is not scaled by density.
                    row.setPadding(0, 12, 0, 12);
                    list.addView(row);
                }
                // The empty-state text also appears when the students array is missing.
                if (list.getChildCount() == 0) {
                    TextView empty = new TextView(TeacherClassDetailActivity.this);
                    empty.setText("班里还没有学生");
                    list.addView(empty);
                }
            }

            @Override
            public void onError(String message) {
                Toast.makeText(TeacherClassDetailActivity.this, "学生没拉到：" + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void openAddStudentDialog(TeacherClassDetailActivity a, View v) {
        EditText username = new EditText(a);
        username.setHint("学生的用户名");
        new AlertDialog.Builder(a).setTitle("加学生").setView(username)
                .setPositiveButton("加入", (dialog, which) -> confirmAddStudent(a, username.getText().toString().trim()))
                .setNegativeButton("取消", null).show();
    }

    /** 先把学生加到老师名下，再放进这个班；已在名下的（"已添加"）到学生列表里按用户名找回 id */
    public static void confirmAddStudent(TeacherClassDetailActivity a, String username) {
        ApiService api = ApiService.getInstance(a);
        String token = UserManager.getInstance(a).getToken();
        api.addStudentByUsername(token, username, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                // The id nested in the reply's student object goes straight into putInClass.
                putInClass(a, api, token, username, r.optJSONObject("student").optInt("id"));
            }

            @Override
            public void onError(String message) {
                // Only an error whose message contains 已添加 counts as already linked. A null
                // message or any other text ends the flow with a toast.
                if (message == null || !message.contains("已添加")) {
                    Toast.makeText(a, "没加上：" + message, Toast.LENGTH_LONG).show();
                    return;
                }
                api.getTeacherStudents(token, new ApiService.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject list) {
                        JSONArray students = list.optJSONArray("students");
                        // Matches on exact username. In this list the id is read from student_id,
                        // not id.
                        for (int i = 0; students != null && i < students.length(); i++) {
                            JSONObject o = students.optJSONObject(i);
                            if (o != null && username.equals(o.optString("username"))) {
                                putInClass(a, api, token, username, o.optInt("student_id"));
                                // Returns after the first match, so at most one putInClass runs.
                                return;
                            }
                        }
                        // Reached when no entry matches, including an empty or missing list.
                        Toast.makeText(a, "没加上：没有找到这个学生", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String listMessage) {
                        Toast.makeText(a, "没加上：" + listMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    private static void putInClass(TeacherClassDetailActivity a, ApiService api, String token, String username, int studentId) {
        // Uses the activity's classId at the time of the call.
        api.addStudentToClass(token, a.classId, studentId, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject done) {
                Toast.makeText(a, "已加入 " + username, Toast.LENGTH_SHORT).show();
                // Reloading makes the new member appear in the list.
                a.load();
            }

            @Override
            public void onError(String message) {
                Toast.makeText(a, "没加进班：" + message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void openAssignScreen(TeacherClassDetailActivity a, View v) {
        // Passes this class's id so the assignment screen opens with the class already chosen.
        a.startActivity(new Intent(a, TeacherAssignActivity.class).putExtra("class_id", a.classId));
    }
}
