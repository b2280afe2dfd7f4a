/*
 * Builds a teacher dashboard screen in code, fills it from two server calls, and opens the class
 * or student pages. onCreate lays out the views and starts the first load. The load and the invite
 * request each check for a logged-in teacher before calling ApiService. Each callback stores its
 * result in info, invite or error and then posts a runnable with runOnUiThread. The static run
 * methods copy those fields into the views or a Toast.
 */
package com.alsanex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * 老师工作台（经典版）：老师的班级数、学生数，和请别人成为老师的一次性邀请码。
 * 「刷新」重新拉老师信息（teacherMyInfo），「生成邀请码」向服务器要一个新码（teacherInvite），「我的班级」「我的学生」进各自的页。
 */
public class TeacherWorkbenchActivity extends AppCompatActivity {

    private TextView tvInfo;
    private TextView tvInvite;
    /**
     * These fields are written by the network callbacks and read when the posted runnables update
     * the screen. The error field is shared by both requests.
     */
    private String info = "";
    private String invite = "";
    private String error = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density converts dp to pixels. At density 2.0 the info text gets 32 px of top padding
        // and 16 px of bottom padding.
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = Page.column(this);
        Page.label(root, "老师工作台", 22);
        tvInfo = new TextView(this);
        tvInfo.setTextSize(16);
        tvInfo.setPadding(0, (int) (16 * d), 0, (int) (8 * d));
        root.addView(tvInfo);
        tvInvite = new TextView(this);
        tvInvite.setTextSize(18);
        root.addView(tvInvite);
        Button refresh = Page.button(root, "刷新", new TeacherWorkbenchClickListener(this, 0));
        Button makeInvite = Page.button(root, "生成邀请码", new TeacherWorkbenchClickListener(this, 1));
        // This button has no tag, so onViewClick sends it to TeacherClassesActivity. Only the tag
        // "students" opens the student page.
        Page.button(root, "我的班级", v -> onViewClick(this, v));
        Button students = new Button(this);
        students.setText("我的学生");
        // onViewClick compares this tag, so changing the string changes which page opens.
        students.setTag("students");
        students.setOnClickListener(v -> onViewClick(this, v));
        root.addView(students);
        setContentView(root);
        ThemeBar.apply(this);
        // Teacher info loads once on create. Later reloads come from the refresh button.
        refresh();
    }

    private void refresh() {
        UserManager um = UserManager.getInstance(this);
        // The check runs before the request, so no token is sent for a guest or a non-teacher
        // account. When called on the UI thread, as from onCreate, runOnUiThread runs the task at
        // once.
        if (!um.isLoggedIn() || !"teacher".equals(um.getRole())) {
            runOnUiThread(new TeacherWorkbenchRefreshTask(this, 2));
            return;
        }
        // This placeholder stays until one of the callbacks replaces it.
        tvInfo.setText("加载中…");
        ApiService.getInstance(this).teacherMyInfo(um.getToken(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                // The name falls back from nickname to username, then to an empty string, when a
                // key is absent.
                String name = r.optString("nickname", r.optString("username", ""));
                // optInt gives 0 for a missing count. For example, a reply with only class_count 3
                // reads as 3 classes and 0 students.
                info = "👩‍🏫 " + name + "\n班级 " + r.optInt("class_count") + " 个 · 学生 " + r.optInt("student_count") + " 人";
                runOnUiThread(new TeacherWorkbenchRefreshTask(TeacherWorkbenchActivity.this, 0));
            }

            @Override
            public void onError(String message) {
                // The message is stored before posting so that the UI task reads it. makeInvite
                // writes the same field.
                error = message;
                runOnUiThread(new TeacherWorkbenchRefreshTask(TeacherWorkbenchActivity.this, 1));
            }
        });
    }

    private void makeInvite() {
        UserManager um = UserManager.getInstance(this);
        if (!um.isLoggedIn() || !"teacher".equals(um.getRole())) {
            runOnUiThread(new TeacherWorkbenchTask(this, 2));
            return;
        }
        ApiService.getInstance(this).teacherInvite(um.getToken(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                // Either invite_code or code is accepted. With neither, the invite text after the
                // label is empty.
                invite = r.optString("invite_code", r.optString("code", ""));
                runOnUiThread(new TeacherWorkbenchTask(TeacherWorkbenchActivity.this, 0));
            }

            @Override
            public void onError(String message) {
                error = message;
                runOnUiThread(new TeacherWorkbenchTask(TeacherWorkbenchActivity.this, 1));
            }
        });
    }

    /**
     * The click listeners enter through these static methods, which reach the private methods via
     * the activity instance.
     */
    public static void onFirstButtonClick(TeacherWorkbenchActivity a, View v) {
        a.refresh();
    }

    public static void onSecondButtonClick(TeacherWorkbenchActivity a, View v) {
        a.makeInvite();
    }

    /** 老师信息到了 */
    public static void runFirstRefresh(TeacherWorkbenchActivity a) {
        a.tvInfo.setText(a.info);
    }

    /** 老师信息没拉到 */
    public static void runSecondRefresh(TeacherWorkbenchActivity a) {
        a.tvInfo.setText("没拉到老师信息：" + a.error);
    }

    /** 不是老师身份 */
    public static void runThirdRefresh(TeacherWorkbenchActivity a) {
        a.tvInfo.setText("请先以老师身份登录");
    }

    /** 新邀请码到了 */
    public static void runFirstUpdate(TeacherWorkbenchActivity a) {
        a.tvInvite.setText("邀请码：" + a.invite + "（发给要成为老师的人，用一次就失效）");
    }

    public static void runSecondUpdate(TeacherWorkbenchActivity a) {
        Toast.makeText(a, "邀请码没生成：" + a.error, Toast.LENGTH_LONG).show();
    }

    public static void runThirdUpdate(TeacherWorkbenchActivity a) {
        Toast.makeText(a, "请先以老师身份登录", Toast.LENGTH_LONG).show();
    }

    /** 进班级（建班、加学生、布置作业）或学生页（记录、家长码） */
    public static void onViewClick(TeacherWorkbenchActivity a, View v) {
        // Any view whose tag is not "students", including a view with a null tag, opens the class
        // list.
        a.startActivity(new android.content.Intent(a, "students".equals(v.getTag()) ? TeacherStudentsActivity.class : TeacherClassesActivity.class));
    }

    /** 卡片上的动作：点了就执行 */
    public static void runActionClick(View v, Runnable action) {
        action.run();
    }
}
