/*
 * Lets a logged-in user join a class with a six-character invite code and lists the classes they
 * already belong to. onCreate binds the views, takes the UserManager and ApiService instances,
 * then requests the class list. joinClass validates the code, calls the server, and on success
 * clears the input and reloads the list. Every network callback that touches views first moves to
 * the UI thread with runOnUiThread.
 */
package com.alsanex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinClassActivity extends AppCompatActivity {

    private EditText etInviteCode;
    private Button btnBack;
    private TextView tvJoinError;
    private TextView tvJoinStatus;
    private TextView tvMyClassesLabel;
    private LinearLayout layoutMyClasses;

    private UserManager userManager;
    private ApiService apiService;

    /**
     * Builds one card in code and appends it to layoutMyClasses, so the caller must clear the
     * container first or cards pile up. Sizes are dp multiplied by the display density, so 14dp of
     * padding on a density of 2.0 becomes 28 pixels.
     */
    private void addClassCard(String className, String teacherName, String teacherUsername) {
        float density = getResources().getDisplayMetrics().density;
        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding((int) (14 * density), (int) (12 * density), (int) (14 * density), (int) (12 * density));
        android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
        bg.setCornerRadius(10 * density);
        bg.setColor(0xFF252525);
        card.setBackground(bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, (int) (6 * density), 0, 0);
        card.setLayoutParams(lp);

        TextView tvName = new TextView(this);
        tvName.setText("🏫 " + className);
        tvName.setTextColor(0xFF6C5CE7);
        tvName.setTextSize(16);
        tvName.setTypeface(null, android.graphics.Typeface.BOLD);
        card.addView(tvName);

        // The teacher's name is preferred, and the username is used when the name is null or
        // empty. If both are empty, the teacher line is left out and the card shows only the class
        // name.
        String teacherDisplay = teacherName != null && !teacherName.isEmpty() ? teacherName : teacherUsername;
        if (teacherDisplay != null && !teacherDisplay.isEmpty()) {
            TextView tvTeacher = new TextView(this);
            tvTeacher.setText("👩\u200d🏫 老师: " + teacherDisplay);
            tvTeacher.setTextColor(0xFF4A4A5E);
            tvTeacher.setTextSize(14);
            tvTeacher.setPadding(0, (int) (4 * density), 0, 0);
            card.addView(tvTeacher);
        }

        layoutMyClasses.addView(card);
    }

    private void initViews() {
        btnBack = findViewById(R.id.btnBack);
        etInviteCode = findViewById(R.id.etInviteCode);
        tvJoinError = findViewById(R.id.tvJoinError);
        tvJoinStatus = findViewById(R.id.tvJoinStatus);
        tvMyClassesLabel = findViewById(R.id.tvMyClassesLabel);
        layoutMyClasses = findViewById(R.id.layoutMyClasses);

        btnBack.setOnClickListener(v -> finish());

        etInviteCode.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first character is tested, but a failing test uppercases the whole
                // text, so "abc" becomes "ABC". The listener is removed around setText because
                // setText fires onTextChanged again. The cursor is moved to the end because
                // setText resets the selection.
                if (s.length() > 0 && !Character.isUpperCase(s.charAt(0))) {
                    etInviteCode.removeTextChangedListener(this);
                    etInviteCode.setText(s.toString().toUpperCase());
                    etInviteCode.setSelection(etInviteCode.getText().length());
                    etInviteCode.addTextChangedListener(this);
                }
            }
            @Override public void afterTextChanged(android.text.Editable s) {}
        });

        findViewById(R.id.btnJoin).setOnClickListener(v -> joinClass());
    }

    private void loadMyClasses() {
        // When the user is not logged in, nothing is requested and the list stays as it is.
        if (!userManager.isLoggedIn()) return;
        String token = userManager.getToken();
        apiService.getMyClasses(token, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> {
                    // Old cards are removed before the emptiness check, so an empty reply clears
                    // the list. The label's visibility is not changed in that case.
                    layoutMyClasses.removeAllViews();
                    JSONArray arr = response.optJSONArray("classes");
                    if (arr == null || arr.length() == 0) {
                        return;
                    }
                    tvMyClassesLabel.setVisibility(View.VISIBLE);
                    for (int i = 0; i < arr.length(); i++) {
                        // Each entry has its own try, so one malformed entry is skipped without
                        // dropping the rest. A missing name shows the placeholder instead.
                        try {
                            JSONObject cls = arr.getJSONObject(i);
                            String cName = cls.optString("name", "未知班级");
                            String tName = cls.optString("teacher_name", "");
                            String tUser = cls.optString("teacher_username", "");
                            addClassCard(cName, tName, tUser);
                        } catch (Exception ignored) {}
                    }
                });
            }

            // On failure the cards already shown stay untouched.
            @Override
            public void onError(String message) {
                // 静默忽略
            }
        });
    }

    private void joinClass() {
        // The login check comes first, so a logged-out user gets this message even with an invalid
        // code.
        if (!userManager.isLoggedIn()) {
            tvJoinError.setVisibility(View.VISIBLE);
            tvJoinError.setText("请先登录");
            return;
        }
        // The code is trimmed and uppercased before the length check, so " abc123 " becomes
        // "ABC123" and passes. Only the length is checked here, not which characters are used.
        String inviteCode = etInviteCode.getText().toString().trim().toUpperCase();
        if (inviteCode.length() != 6) {
            tvJoinError.setVisibility(View.VISIBLE);
            tvJoinError.setText("请输入6位邀请码");
            return;
        }
        // The error is hidden and a progress text is shown before the request, so stale errors do
        // not remain beside the pending status.
        tvJoinError.setVisibility(View.GONE);
        tvJoinStatus.setVisibility(View.VISIBLE);
        tvJoinStatus.setText("正在加入...");

        String token = userManager.getToken();
        apiService.joinClass(token, inviteCode, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                runOnUiThread(() -> {
                    String className = response.optString("class_name", "");
                    String teacherName = response.optString("teacher_name", "");
                    // Missing fields fall back to empty strings, so the text can read "已加入「」()".
                    tvJoinStatus.setText("✅ 已加入「" + className + "」(" + teacherName + ")");
                    etInviteCode.setText("");
                    // The list is reloaded so the newly joined class appears without reopening the
                    // screen.
                    loadMyClasses();
                });
            }

            @Override
            public void onError(String message) {
                runOnUiThread(() -> {
                    // The server's message is shown verbatim, and the progress text is hidden so
                    // only the error stays visible.
                    tvJoinStatus.setVisibility(View.GONE);
                    tvJoinError.setVisibility(View.VISIBLE);
                    tvJoinError.setText(message);
                });
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_class);
        ThemeBar.apply(this);
        // Both instances are assigned before loadMyClasses runs, because it reads them right away.
        // initViews also runs before the load, so the callback finds its views bound.
        userManager = UserManager.getInstance(this);
        apiService = ApiService.getInstance(this);
        initViews();
        loadMyClasses();
    }
}
