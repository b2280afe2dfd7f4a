/*
 * Lets a user reset a password in two server round trips. The send-code button checks the email
 * and POSTs it to /api/send_reset_code. The submit button checks the email, the code and a
 * matching new password, then POSTs them to /api/password/reset. Each request runs on a new
 * background thread, and its outcome returns through runOnUiThread to an on…Result or on…Error
 * method that re-enables the button it disabled. Lambdas and PasswordResetClickListener instances
 * reach the private handlers through the static call* methods.
 */
package com.alsanex;


import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PasswordResetActivity extends androidx.appcompat.app.AppCompatActivity {

    private EditText etEmail, etCode, etPassword, etConfirm;
    private TextView tvError;
    private Button btnSubmit, btnSendCode;
    /**
     * Supplies getServerUrl, the base that both endpoint paths are appended to; it is fetched once
     * in onCreate.
     */
    private UserManager userManager;

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        setContentView(R.layout.activity_password_reset);
        com.alsanex.ThemeBar.apply(this);
        userManager = UserManager.getInstance(this);
        // initViews must run before setupListeners, because setupListeners dereferences
        // btnSendCode and btnSubmit, which are null until initViews assigns them.
        initViews();
        setupListeners();
    }

    private void initViews() {
        etEmail    = (EditText) findViewById(R.id.etResetEmail);
        etCode     = (EditText) findViewById(R.id.etResetCode);
        etPassword = (EditText) findViewById(R.id.etResetPassword);
        etConfirm  = (EditText) findViewById(R.id.etResetConfirm);
        tvError    = (TextView) findViewById(R.id.tvResetError);
        btnSubmit  = (Button) findViewById(R.id.btnResetSubmit);
        btnSendCode= (Button) findViewById(R.id.btnSendResetCode);
        // The back button gets its listener here rather than in setupListeners. The listener
        // receives this activity and tag 1, while the send-code button gets tag 0.
        findViewById(R.id.btnResetBack).setOnClickListener(new PasswordResetClickListener(this, 1));
    }

    private void setupListeners() {
        btnSendCode.setOnClickListener(new PasswordResetClickListener(this, 0));
        btnSubmit.setOnClickListener(v -> callSubmitClick(this, v));
    }

    /**
     * Closes the screen without any server call.
     */
    private void onBackClick(View v) { finish(); }

    private void onSendCodeClick(View v) {
        String email = etEmail.getText().toString().trim();
        // Hides any earlier error first, so a stale message never stays beside a new attempt.
        tvError.setVisibility(View.GONE);
        // Only checks that an @ is present: "a@" passes, "abc" is rejected.
        if (email.isEmpty() || !email.contains("@")) {
            showError("请输入有效的邮箱地址"); return;
        }
        sendResetCode(email);
    }

    private void sendResetCode(final String email) {
        // Disabling the button blocks a second request until onSendCodeResult or onSendCodeError
        // restores it.
        btnSendCode.setEnabled(false);
        btnSendCode.setText("发送中...");
        // Network I/O cannot run on the main thread, so each request gets a fresh thread.
        new Thread(() -> callSendCodeRequest(this, email)).start();
    }

    // 后台线程：请求服务器发送重置验证码
    private void requestResetCode(String email) {
        // Stays empty unless the response parses as JSON with a detail field, in which case
        // onSendCodeResult falls back to a fixed message.
        String detail = "";
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            conn = (HttpURLConnection) new URL(userManager.getServerUrl()
                    + "/api/send_reset_code").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(15000);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes("UTF-8"));
            }
            int code = conn.getResponseCode();
            StringBuilder sb = new StringBuilder();
            // A 200 response is read from the input stream; any other status is read from the
            // error stream, where the server's JSON explanation is expected.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(code == 200
                    ? conn.getInputStream() : conn.getErrorStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            try {
                // A body such as {"detail":"..."} yields that text, and a JSON body without detail
                // yields "".
                detail = new JSONObject(sb.toString()).optString("detail", "");
            } catch (Exception ignored) {
                // 响应不是 JSON 时不显示详情
            }
            // Copied into an effectively final local so the lambda can capture it, since detail is
            // reassigned above.
            final String shownDetail = detail;
            runOnUiThread(() -> callSendCodeResult(this, code, shownDetail));
        } catch (Exception e) {
            // Any failure while building, sending or reading the request lands here, including a
            // timeout or an unreachable host.
            runOnUiThread(() -> callSendCodeError(this, e));
        } finally {
            // Runs on success and on failure alike, releasing the connection.
            if (conn != null) conn.disconnect();
        }
    }

    private void onSendCodeError(final Exception e) {
        btnSendCode.setEnabled(true);
        btnSendCode.setText("发送验证码到邮箱");
        showError("网络错误：" + e.getMessage());
    }

    private void onSendCodeResult(final int code, String detail) {
        btnSendCode.setEnabled(true);
        btnSendCode.setText("发送验证码到邮箱");
        // Only status 200 counts as success. For example, 429 with a detail shows that detail, and
        // 429 with no detail shows the fixed fallback.
        if (code == 200) {
            Toast.makeText(this, "✅ 验证码已发送到邮箱（1小时内有效）", Toast.LENGTH_LONG).show();
        } else {
            showError(detail.isEmpty() ? "发送失败，请稍后重试" : detail);
        }
    }

    private void onSubmitClick(View v) {
        String email    = etEmail.getText().toString().trim();
        String code     = etCode.getText().toString().trim();
        String pwd      = etPassword.getText().toString().trim();
        String confirm  = etConfirm.getText().toString().trim();
        tvError.setVisibility(View.GONE);

        // Checks run in order and stop at the first failure, so only one message shows. With an
        // empty code and a 4-character password, only the code error appears.
        if (email.isEmpty() || !email.contains("@")) { showError("请输入有效的邮箱地址"); return; }
        if (code.isEmpty())  { showError("请先获取邮箱验证码"); return; }
        // Length is measured after trim, so "  abcde " counts as 5 characters and is rejected.
        if (pwd.isEmpty() || pwd.length() < 6) { showError("密码至少6位"); return; }
        if (!pwd.equals(confirm)) { showError("两次密码输入不一致"); return; }

        doReset(email, code, pwd);
    }

    private void doReset(final String email, final String code, final String pwd) {
        // Stays disabled until onResetResult or onResetError re-enables it.
        btnSubmit.setEnabled(false);
        btnSubmit.setText("处理中...");
        new Thread(() -> callResetRequest(this, email, code, pwd)).start();
    }

    // 后台线程：提交验证码和新密码
    private void requestReset(String email, String code, String pwd) {
        HttpURLConnection conn = null;
        try {
            JSONObject body = new JSONObject();
            body.put("email", email);
            body.put("code", code);
            // The new password is sent under the key new_password, as typed apart from trimming.
            body.put("new_password", pwd);
            conn = (HttpURLConnection) new URL(userManager.getServerUrl()
                    + "/api/password/reset").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(15000);
            try (OutputStream os = conn.getOutputStream()) {
                os.write(body.toString().getBytes("UTF-8"));
            }
            int responseCode = conn.getResponseCode();
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(responseCode == 200
                    ? conn.getInputStream() : conn.getErrorStream(), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            }
            // Unlike requestResetCode, this body must be JSON even on success. An empty or
            // non-JSON body makes the constructor throw, and onResetError then reports it as a
            // network error.
            JSONObject resp = new JSONObject(sb.toString());
            runOnUiThread(() -> callResetResult(this, responseCode, resp));
        } catch (Exception e) {
            runOnUiThread(() -> callResetError(this, e));
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    private void onResetError(final Exception e) {
        showError("网络错误：" + e.getMessage());
        btnSubmit.setEnabled(true);
        btnSubmit.setText("重置密码");
    }

    /**
     * On 200 the activity finishes, so the button is left as it is. On any other status the
     * server's detail or a fixed fallback is shown and the button is reset for another try.
     */
    private void onResetResult(final int code, final JSONObject resp) {
        if (code == 200) {
            Toast.makeText(this, "✅ 密码已重置，请重新登录", Toast.LENGTH_LONG).show();
            finish();
        } else {
            showError(resp.optString("detail", "重置失败"));
            btnSubmit.setEnabled(true);
            btnSubmit.setText("重置密码");
        }
    }

    /**
     * Every validation error and server failure reveals the error TextView through this one
     * method.
     */
    private void showError(String msg) {
        tvError.setText(msg);
        tvError.setVisibility(View.VISIBLE);
    }

    // 供回调类调用的入口
    public static void callSendCodeResult(PasswordResetActivity activity, int code, String detail) {
        activity.onSendCodeResult(code, detail);
    }

    public static void callResetResult(PasswordResetActivity activity, int code, JSONObject resp) {
        activity.onResetResult(code, resp);
    }

    public static void callResetError(PasswordResetActivity activity, Exception e) {
        activity.onResetError(e);
    }

    public static void callSendCodeError(PasswordResetActivity activity, Exception e) {
        activity.onSendCodeError(e);
    }

    public static void callSubmitClick(PasswordResetActivity activity, View v) {
        activity.onSubmitClick(v);
    }

    public static void callResetRequest(PasswordResetActivity activity, String email, String code, String pwd) {
        activity.requestReset(email, code, pwd);
    }

    public static void callBackClick(PasswordResetActivity activity, View v) {
        activity.onBackClick(v);
    }

    public static void callSendCodeClick(PasswordResetActivity activity, View v) {
        activity.onSendCodeClick(v);
    }

    public static void callSendCodeRequest(PasswordResetActivity activity, String email) {
        activity.requestResetCode(email);
    }
}
