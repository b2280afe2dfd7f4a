/*
 * Runs the sign-in screen as one form that switches between logging in, registering under a chosen
 * role, and registering with a box activation code. onCreate gets the ApiService and UserManager
 * singletons and leaves at once if a session exists. Otherwise it binds the views, wires the
 * listeners, then applies the intent's mode. The shared flags isRegisterMode and isCodeMode, plus
 * selectedRole, decide which fields are visible and which request the submit button sends. Each
 * successful request stores the session through userManager.login, runs
 * withWelcomeInstrumentSetup, and then opens the next screen. Activation codes are cleaned by
 * normalizeCode and shown by formatCode through a TextWatcher, then checked with the server.
 */
package com.alsanex;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private EditText etUsername, etPassword, etEmail, etCode;
    private TextView tvError;
    private TextView tvToggleMode, tvSkip, tvForgotPassword;
    private TextView tvRoleStudent, tvRoleTeacher, tvRoleParent;
    private View layoutRoleSelector, layoutCodeRow;
    private Button btnLogin, btnSendCode;

    // 协议勾选：注册/登录前必须勾选同意
    private CheckBox cbAgreePrivacy;

    private ApiService api;
    private UserManager userManager;

    /**
     * Holds "student", "teacher" or "parent". It picks the registration branch and the role sent
     * to the server. initViews overwrites this default with the remembered role.
     */
    private String selectedRole = "student";
    /**
     * False means the submit button logs in. toggleMode flips it, and an intent with mode "code"
     * forces it to true.
     */
    private boolean isRegisterMode = false;

    // ==================== 盒子激活码 ====================
    private View layoutBoxCodeRow;
    private EditText etBoxCode;
    private Button btnReadBoxCode;
    private TextView tvBoxCodeHint, tvCodeStatus;
    private boolean isCodeMode = false;          // 是否"激活码注册"模式
    private boolean isFormatting = false;        // 激活码输入自动格式化递归保护
    private String boxDeviceId = "";             // 从盒子读到的设备ID，注册时随激活码上报

    public static final int DEFAULT_MODE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ThemeBar.apply(this);

        // Both are fetched before the session check because userManager answers that check and api
        // serves every request below.
        api = ApiService.getInstance(this);
        userManager = UserManager.getInstance(this);

        // With an existing session this returns before initViews, so no view field is ever set on
        // this path.
        if (userManager.isLoggedIn()) {
            goToMain();
            return;
        }

        initViews();
        // 若本机已同意过隐私条款，勾选框默认勾选（用户可随时取消）
        try {
            // This runs after initViews so the checkbox exists. Any exception from the consent
            // lookup is swallowed, and the box stays unchecked.
            if (cbAgreePrivacy != null && 隐私同意.已同意(this)) {
                cbAgreePrivacy.setChecked(true);
            }
        } catch (Throwable ignore) {}
        // applyIntentMode runs after initViews has attached the code formatter, so a prefilled
        // activation code is normalized and formatted as it is set.
        setupListeners();

        // 按 intent 的 mode 决定是否直接进入激活码注册模式
        applyIntentMode();
    }

    /** 读取 intent：mode=code → 直接进「激活码注册」；有预填则填入激活码/设备ID；否则隐藏激活码行 */
    private void applyIntentMode() {
        // Each extra is read behind a null-intent check. Any exception leaves the default login
        // layout in place.
        try {
            android.content.Intent it = getIntent();
            String mode = (it != null) ? it.getStringExtra("mode") : null;
            String pfCode = (it != null) ? it.getStringExtra("prefill_code") : null;
            String pfDev  = (it != null) ? it.getStringExtra("prefill_device_id") : null;
            // Code mode turns on both flags and hides the teacher code row and the email field.
            // The role selector stays hidden, because initViews hid it while isRegisterMode was
            // still false.
            if ("code".equals(mode)) {
                isCodeMode = true;
                isRegisterMode = true;
                if (layoutCodeRow != null) layoutCodeRow.setVisibility(android.view.View.GONE);
                if (etEmail != null) etEmail.setVisibility(android.view.View.GONE);
                if (layoutBoxCodeRow != null) layoutBoxCodeRow.setVisibility(android.view.View.VISIBLE);
                if (btnLogin != null) btnLogin.setText("用盒子激活码注册");
                if (tvToggleMode != null) tvToggleMode.setText("已有账号?去登录");
            } else {
                if (layoutBoxCodeRow != null) layoutBoxCodeRow.setVisibility(android.view.View.GONE);
            }
            // Prefill applies in any mode. isCodeMode is set above first, so a full 12-character
            // prefilled code already triggers maybeCheckCode through the formatter.
            if (pfCode != null && !pfCode.isEmpty() && etBoxCode != null) etBoxCode.setText(pfCode);
            // The prefilled device ID is sent with the code on registration. Without it,
            // boxDeviceId keeps "" until a box read fills it.
            if (pfDev != null && !pfDev.isEmpty()) boxDeviceId = pfDev;
        } catch (Exception ignore) {}
    }

    /**
     * Looks up the views and wires listeners that only change view state; the submit button is
     * wired later in setupListeners. Restoring the last role calls setRole, which also stores that
     * role again.
     */
    private void initViews() {
        etUsername = (EditText) findViewById(R.id.etUsername);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        tvError = (TextView) findViewById(R.id.tvError);
        tvToggleMode = (TextView) findViewById(R.id.tvToggleMode);
        tvSkip = (TextView) findViewById(R.id.tvSkip);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);

        // 协议勾选 + 隐私政策入口
        cbAgreePrivacy = (CheckBox) findViewById(R.id.cbAgreePrivacy);
        // setupListeners runs later and sets this link's click listener again, so that later
        // binding is the one in effect.
        TextView tvPrivacyLink = (TextView) findViewById(R.id.tvPrivacyLink);
        // 点"隐私政策"直接打开隐私政策页
        tvPrivacyLink.setOnClickListener(v -> startActivity(new Intent(LoginActivity.this, PrivacyPolicyActivity.class)));

        // 角色选择器
        layoutRoleSelector = (View) findViewById(R.id.layoutRoleSelector);
        tvRoleStudent = (TextView) findViewById(R.id.tvRoleStudent);
        tvRoleTeacher = (TextView) findViewById(R.id.tvRoleTeacher);
        tvRoleParent = (TextView) findViewById(R.id.tvRoleParent);

        // 教师邮箱验证码
        layoutCodeRow = (View) findViewById(R.id.layoutCodeRow);
        etCode = (EditText) findViewById(R.id.etCode);
        btnSendCode = (Button) findViewById(R.id.btnSendCode);

        tvRoleStudent.setOnClickListener(v -> setRole("student"));
        tvRoleTeacher.setOnClickListener(v -> setRole("teacher"));
        // 家长角色（布局中可能没有）
        if (tvRoleParent != null) tvRoleParent.setOnClickListener(v -> setRole("parent"));
        btnSendCode.setOnClickListener(v -> sendCode());

        // ==================== 盒子激活码 视图 ====================
        layoutBoxCodeRow = (View) findViewById(R.id.layoutBoxCodeRow);
        etBoxCode = (EditText) findViewById(R.id.etBoxCode);
        btnReadBoxCode = (Button) findViewById(R.id.btnReadBoxCode);
        tvCodeStatus = (TextView) findViewById(R.id.tvCodeStatus);
        tvBoxCodeHint = (TextView) findViewById(R.id.tvBoxCodeHint);

        // 激活码输入自动格式化（规范化为 LB-XXXX-XXXX-XXXX）+ 失焦时校验
        if (etBoxCode != null) {
            attachCodeFormatter(etBoxCode);
            // Losing focus triggers a check, but maybeCheckCode returns at once unless code mode
            // is on.
            etBoxCode.setOnFocusChangeListener((v, hasFocus) -> { if (!hasFocus) maybeCheckCode(); });
        }
        // "从盒子读取激活码"按钮
        if (btnReadBoxCode != null) btnReadBoxCode.setOnClickListener(v -> readCodeFromBox());

        // 角色选择器仅在注册模式下显示
        layoutRoleSelector.setVisibility(isRegisterMode ? View.VISIBLE : View.GONE);
        // 恢复上次选的身份，无效时默认学生
        String lastRole = userManager.getLastSelectedRole();
        // Any other stored value falls back to "student", including null, because equals on a
        // literal returns false for null.
        if (!"student".equals(lastRole) && !"teacher".equals(lastRole) && !"parent".equals(lastRole)) {
            lastRole = "student";
        }
        setRole(lastRole);

        // Nothing above touches btnLogin. setupListeners depends on it being set here.
        btnLogin = (Button) findViewById(R.id.btnLogin);
    }

    /**
     * Stores and persists the role, then reapplies the teacher code row, the email hint and the
     * tab colours. It runs on every tab click, from initViews, and after each mode switch, so it
     * is the one place that refreshes role-dependent views.
     */
    private void setRole(String role) {
        selectedRole = role;
        if (userManager != null) userManager.rememberSelectedRole(role);  // 记住身份
        boolean isStudent = "student".equals(role);
        boolean isTeacher = "teacher".equals(role);
        boolean isParent = "parent".equals(role);

        // 教师角色：显示"验证码"行（只有在注册模式下显示）
        if (layoutCodeRow != null) {
            // The code row shows only for a teacher in register mode. The email changes sit inside
            // this null check, so without the code row the email field is left as it was.
            layoutCodeRow.setVisibility((isRegisterMode && isTeacher) ? View.VISIBLE : View.GONE);
            // 按角色设置邮箱提示
            if (!isRegisterMode) {
                etEmail.setVisibility(View.GONE);
            } else {
                etEmail.setHint(isTeacher ? "邮箱（接收验证码）"
                        : isParent ? "邮箱（家长注册，可填任意邮箱）"
                        : "邮箱（学生注册，可填任意邮箱）");
            }
        }

        // Tabs and flags pair by index: 0 is student, 1 is teacher, 2 is parent. The selected tab
        // gets the darker text and the selected background.
        TextView[] tabs = {tvRoleStudent, tvRoleTeacher, tvRoleParent};
        boolean[] sel = {isStudent, isTeacher, isParent};
        for (int i = 0; i < 3; i++) {
            if (tabs[i] != null) {
                tabs[i].setTextColor(sel[i] ? 0xFF1A1A1A : 0xFF4A4A5E);
                tabs[i].setBackgroundResource(sel[i] ? R.drawable.bg_role_selected : R.drawable.bg_role_unselected);
            }
        }
    }

    /**
     * Asks the server to email a teacher verification code. The email test only needs non-empty
     * text containing '@', so "a@" passes. The button stays disabled until a callback arrives, and
     * both callbacks move to the UI thread before touching views.
     */
    private void sendCode() {
        String email = etEmail.getText().toString().trim();
        if (email.isEmpty() || !email.contains("@")) {
            showError("请先输入正确的邮箱");
            return;
        }
        btnSendCode.setEnabled(false);
        btnSendCode.setText("发送中…");
        api.sendVerificationCode(email, new ApiService.ApiCallback() {
            @Override public void onSuccess(JSONObject r) { runOnUiThread(() -> {
                btnSendCode.setEnabled(true);
                // Success re-enables the button under a "sent" label, so the user can request
                // another code.
                btnSendCode.setText("已发送，查收邮箱");
                tvError.setText("");
                // The error label is cleared and hidden here.
                tvError.setVisibility(View.GONE);
            });}
            @Override public void onError(String e) { runOnUiThread(() -> {
                btnSendCode.setEnabled(true);
                btnSendCode.setText("获取验证码");
                showError("发送失败：" + e);
            });}
        });
    }

    /**
     * Styles the agreement checkbox, binds its row handlers, then binds submit, mode switch,
     * forgot password and skip. Each agreement step has its own try, so a missing view only logs
     * and the later bindings still happen.
     */
    private void setupListeners() {
        // 点协议行任意位置 = 切换勾选；点"隐私政策" = 打开页面（单独绑定，不触发勾选）
        try { applyAgreeCheckboxStyle(); } catch (Throwable t) { android.util.Log.e("AGREEFIX", "外观设置异常："+t); }
        try {
            android.view.View rowAgree = findViewById(R.id.rowAgree);
            android.util.Log.e("AGREEFIX", "绑定开始：行=" + (rowAgree!=null) + " cb=" + (cbAgreePrivacy!=null));
            // Returning true for every event consumes the touch, so the checkbox never flips
            // itself. The flip happens once per gesture, on ACTION_UP.
            final android.view.View.OnTouchListener t = (v,e) -> { if (e.getAction()==android.view.MotionEvent.ACTION_UP){ android.util.Log.e("AGREEFIX","触摸 UP ⇒ 切勾选"); toggleAgreeCheckbox(); } return true; };
            if (rowAgree != null) { rowAgree.setOnTouchListener(t); android.util.Log.e("AGREEFIX","整行 OnTouch 已绑定"); }
            if (cbAgreePrivacy != null) { cbAgreePrivacy.setOnTouchListener(t); android.util.Log.e("AGREEFIX","复选框 OnTouch 已绑定"); }
            // 点"隐私政策"打开隐私政策页（不切换勾选）
            android.widget.TextView pvLink = (android.widget.TextView) findViewById(R.id.tvPrivacyLink);
            // A failure to start the policy page is logged instead of thrown, and tapping the link
            // does not change the checkbox.
            if (pvLink != null) pvLink.setOnClickListener(e -> { try { android.content.Intent i = new android.content.Intent(LoginActivity.this, PrivacyPolicyActivity.class); startActivity(i); } catch (Throwable x) { android.util.Log.e("AGREE","打开隐私政策失败："+x); } });
        } catch (Throwable t) { android.util.Log.e("AGREE", "绑定失败："+t); }
        // 兜底：协议段所有 TextView（除隐私页链接）点击都 toggle
        try {
            // Each TextView child of the checkbox's parent, except the privacy link, gets a click
            // that flips the box. Unlike toggleAgreeCheckbox, this path does not clear the error
            // label. A parent that is not a ViewGroup throws ClassCastException, which the catch
            // swallows.
            if (cbAgreePrivacy != null && cbAgreePrivacy.getParent() instanceof android.view.View) {
                android.view.View agreeSec = (android.view.View) cbAgreePrivacy.getParent();
                for (int i=0; i<((ViewGroup)agreeSec).getChildCount(); i++) {
                    android.view.View ch = ((ViewGroup)agreeSec).getChildAt(i);
                    if (ch instanceof android.widget.TextView && ch.getId() != R.id.tvPrivacyLink) {
                        ch.setOnClickListener(e -> cbAgreePrivacy.setChecked(!cbAgreePrivacy.isChecked()));
                    }
                }
            }
        } catch (Throwable ig) {}

        // Checks run in order: agreement, then a non-empty username and password. Only after both
        // is the button disabled. Each later early return re-enables it itself. The branch taken
        // is activation-code registration, role registration, or login.
        btnLogin.setOnClickListener(v -> {
            Log.e("REGFLOW", "0 点击 btnLogin ｜ isRegisterMode=" + isRegisterMode + " isCodeMode=" + isCodeMode + " 协议=" + cbAgreePrivacy.isChecked() + " role=" + selectedRole);
            if (!cbAgreePrivacy.isChecked()) {
                Log.e("REGFLOW", "1 停在：协议未勾选");
                showError("请先阅读并同意隐私政策");
                return;
            }
            String username = etUsername.getText().toString().trim();
            String pwd = etPassword.getText().toString().trim();
            if (username.isEmpty() || pwd.isEmpty()) {
                Log.e("REGFLOW", "2 停在：用户名/密码为空 u=[" + username + "] p=" + (pwd.isEmpty() ? "空" : "有"));
                showError("请输入用户名和密码");
                return;
            }
            btnLogin.setEnabled(false);
            btnLogin.setText("请稍候...");
            if (isRegisterMode) {
                Log.e("REGFLOW", "3 进注册分支 isCodeMode=" + isCodeMode);
                if (isCodeMode) {
                    // A code with fewer than 12 characters after normalizing is rejected here,
                    // before any request is sent.
                    String code = normalizeCode(etBoxCode != null ? etBoxCode.getText().toString() : "");
                    Log.e("REGFLOW", "4 盒子激活码分支 code=" + code);
                    // 规范化后的完整激活码为 12 位
                    if (code.length() < 12) {
                        showError("请输入完整的盒子激活码（LB-XXXX-XXXX-XXXX）");
                        // The code-mode label is restored here directly. resetButton would give
                        // the plain "注册" label instead.
                        btnLogin.setEnabled(true); btnLogin.setText("用盒子激活码注册");
                        return;
                    }
                    btnLogin.setText("注册中...");
                    // boxDeviceId is "" unless the intent prefill or a successful box read filled
                    // it.
                    doRegisterWithCode(username, pwd, code, boxDeviceId);
                } else {
                    String email = etEmail.getText().toString().trim();
                    if ("teacher".equals(selectedRole)) {
                        String code = etCode.getText().toString().trim();
                        if (email.isEmpty() || code.isEmpty()) {
                            showError("教师注册需要邮箱和验证码");
                            btnLogin.setEnabled(true);
                            btnLogin.setText("注册");
                            return;
                        }
                        // The teacher password sent is the verification code followed by the typed
                        // password. For example, code "123456" with password "abc" sends
                        // "123456abc", and the success toast tells the user this.
                        String combined = code + pwd;
                        doRegisterByRole(username, email, combined, "teacher");
                    } else if ("parent".equals(selectedRole)) {
                        // 家长注册：邮箱可不填
                        if (email.isEmpty()) email = username + "@user.example";
                        doRegisterByRole(username, email, pwd, "parent");
                    } else {
                        if (email.isEmpty()) email = username + "@user.example";
                        Log.e("REGFLOW", "5 发请求 doRegisterByRole student email=" + email);
                        doRegisterByRole(username, email, pwd, "student");
                    }
                }
            } else {
                doLogin(username, pwd);
            }
        });

        tvToggleMode.setOnClickListener(v -> toggleMode());

        tvForgotPassword.setOnClickListener(v -> {
            Intent intent = new Intent(LoginActivity.this, PasswordResetActivity.class);
            startActivity(intent);
        });

        // Skip leaves through goToMain, the same exit used for an existing session.
        tvSkip.setOnClickListener(v -> goToMain());
    }

    /** 切换协议勾选；勾选后清掉错误提示 */
    private void toggleAgreeCheckbox() {
        // The error label is cleared only when the box becomes checked. Unchecking leaves any
        // shown message in place.
        if (cbAgreePrivacy == null) return;
        cbAgreePrivacy.setChecked(!cbAgreePrivacy.isChecked());
        Log.e("AGREE", "勾选状态 → " + cbAgreePrivacy.isChecked());
        if (cbAgreePrivacy.isChecked()) {
            tvError.setText("");
            tvError.setVisibility(View.GONE);
        }
    }

    /** 勾选框着色；复选框本身不接收点击，勾选由触摸监听切换 */
    private void applyAgreeCheckboxStyle() {
        if (cbAgreePrivacy == null) return;
        try {
            // The empty state array matches every state. It must come second, because
            // ColorStateList uses the first entry that matches.
            int[][] states = {{android.R.attr.state_checked}, new int[0]};
            int[] colors = {0xFF6C5CE7, 0xFF9AA0A6};
            cbAgreePrivacy.setButtonTintList(new ColorStateList(states, colors));
            cbAgreePrivacy.setAlpha(1.0f);
            cbAgreePrivacy.setEnabled(true);
            cbAgreePrivacy.setVisibility(View.VISIBLE);
        } catch (Throwable t) {
            Log.e("AGREEFIX", "设置外观失败（不影响勾选）：" + t);
        }
        try {
            // With click and focus off, the checkbox changes only through the touch and click
            // handlers bound in setupListeners.
            cbAgreePrivacy.setClickable(false);
            cbAgreePrivacy.setFocusable(false);
        } catch (Throwable ignore) {}
    }

    /**
     * Either direction turns off code mode and hides the activation code row, so code mode can
     * only be entered from the intent.
     */
    private void toggleMode() {
        isRegisterMode = !isRegisterMode;
        isCodeMode = false;
        if (layoutBoxCodeRow != null) layoutBoxCodeRow.setVisibility(View.GONE);
        if (isRegisterMode) {
            btnLogin.setText("注册");
            etEmail.setVisibility(View.VISIBLE);
            // In register mode, setRole below replaces this hint with the hint for the current
            // role.
            etEmail.setHint("邮箱（教师注册需收验证码，学生可随意）");
            etEmail.setText("");
            tvToggleMode.setText("已有账号?去登录");
        } else {
            btnLogin.setText("登录");
            etEmail.setVisibility(View.GONE);
            etEmail.setHint("邮箱(注册用)");
            tvToggleMode.setText("没有账号?注册新账号");
        }
        layoutRoleSelector.setVisibility(isRegisterMode ? View.VISIBLE : View.GONE);
        // Reapplies the code row, email field and tab states for the new mode.
        setRole(selectedRole);
        tvError.setVisibility(View.GONE);
    }

    /**
     * Token, user ID and username are required: a response missing any of them throws, shows a
     * parse error and restores the button. Nickname defaults to the username, role to "student",
     * VIP to false and expiry to "".
     */
    private void doLogin(String username, String pwd) {
        api.login(username, pwd, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String token = result.getString("access_token");
                    int userId = result.getInt("user_id");
                    String un = result.getString("username");
                    String nickname = result.optString("nickname", un);
                    // 登录时也写入会员状态（is_vip/vip_expiry）
                    boolean iv = result.optBoolean("is_vip", false);
                    String ie = result.optString("vip_expiry", "");
                    userManager.login(token, userId, un, nickname,
                            result.optString("role", "student"), iv, ie);
                    // 登录后与服务端同步乐器设置
                    try { InstrumentStore.syncWithServer(LoginActivity.this); } catch (Throwable t) {}
                    // 已开会员则提示剩余天数
                    String expLogin = result.optString("vip_expiry", "");
                    String loginMsg = "登录成功";
                    if (result.optBoolean("is_vip", false) && !expLogin.isEmpty()) {
                        try {
                            // Takes the expiry's first ten characters as yyyy-MM-dd at local
                            // midnight, subtracts now, and divides by 86,400,000 ms with
                            // truncation, so 3.5 days ahead gives 3. A result of zero or less
                            // keeps the plain message. An expiry shorter than ten characters
                            // throws in substring, which is ignored.
                            long dl = (new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).parse(expLogin.substring(0,10)).getTime() - System.currentTimeMillis()) / (24L*3600*1000);
                            if (dl > 0) loginMsg = "登录成功 · VIP剩余" + dl + "天";
                        } catch (Exception ignore) {}
                    }
                    android.widget.Toast.makeText(LoginActivity.this, loginMsg, android.widget.Toast.LENGTH_SHORT).show();
                    // 先走一遍首次选乐器设置，再按身份进入主页
                    withWelcomeInstrumentSetup(false, () -> navigateToRoleHome());
                } catch (Exception e) {
                    showError("数据解析错误");
                    resetButton();
                }
            }
            @Override
            public void onError(String error) {
                showError(error);
                resetButton();
            }
        });
    }

    /**
     * This path reads the token from the "token" key and the role from the response itself. The
     * username is also passed as a further argument. Success always opens NewMainActivity rather
     * than going through navigateToRoleHome.
     */
    private void doRegisterWithCode(String username, String pwd, String code, String deviceId) {
        api.registerWithCode(username, pwd, code, username, deviceId, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String token = result.getString("token");
                    int userId = result.getInt("user_id");
                    String un = result.getString("username");
                    String role = result.getString("role");
                    String nickname = result.optString("nickname", un);
                    boolean isVip = result.optBoolean("is_vip", false);
                    String vipExpiry = result.optString("vip_expiry", "");
                    userManager.login(token, userId, un, nickname, role, isVip, vipExpiry);
                    // The expiry date is shown only when it has at least ten characters; its first
                    // ten are used.
                    String msg = (vipExpiry != null && vipExpiry.length() >= 10)
                            ? "注册成功 · 已开通 1 年会员（有效期至 " + vipExpiry.substring(0, 10) + "）"
                            : "注册成功 · 已开通 1 年会员";
                    Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_LONG).show();
                    withWelcomeInstrumentSetup(true, () -> {
                        startActivity(new Intent(LoginActivity.this, NewMainActivity.class));
                        finish();
                    });
                } catch (Exception e) {
                    showError("数据解析错误");
                    resetButton();
                }
            }
            @Override
            public void onError(String error) {
                showError(error);
                resetButton();
            }
        });
    }

    /**
     * The role argument, not any field of the response, is stored in the session. Teachers get a
     * longer toast about the combined password.
     */
    private void doRegisterByRole(String username, String email, String password, String role) {
        api.register(username, email, password, role, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String token = result.getString("access_token");
                    int userId = result.getInt("user_id");
                    String un = result.getString("username");
                    String nickname = result.optString("nickname", un);
                    boolean isVip = result.optBoolean("is_vip", false);
                    String vipExpiry = result.optString("vip_expiry", "");
                    userManager.login(token, userId, un, nickname, role, isVip, vipExpiry);

                    if ("teacher".equals(role)) {
                        android.widget.Toast.makeText(LoginActivity.this,
                            "注册成功 · 登录密码=邮箱验证码+你设的密码",
                            android.widget.Toast.LENGTH_LONG).show();
                    } else {
                        android.widget.Toast.makeText(LoginActivity.this,
                            "注册成功", android.widget.Toast.LENGTH_LONG).show();
                    }
                    // 注册成功：先走一遍首次选乐器设置，再按身份进入主页
                    withWelcomeInstrumentSetup(true, () -> navigateToRoleHome());
                } catch (Exception e) {
                    showError("数据解析错误");
                    resetButton();
                }
            }
            @Override
            public void onError(String error) {
                showError(error);
                resetButton();
            }
        });
    }

    /**
     * Records the current role as the last logged-in role. The parent role opens
     * u5bb6u957fu7aefActivity, and any other role, null included, opens NewMainActivity. finish
     * removes the login screen from the back stack.
     */
    private void navigateToRoleHome() {
        // 按身份导航：家长 → 家长端，其它 → 主页
        if (userManager != null) userManager.rememberLoggedRole(userManager.getRole());
        Intent intent = "parent".equals(userManager.getRole())
                ? new Intent(LoginActivity.this, u5bb6u957fu7aefActivity.class)
                : new Intent(LoginActivity.this, NewMainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Works like doRegisterByRole, but stores selectedRole as it is when the response arrives,
     * with VIP off and an empty expiry. It then shows the trial dialog before the welcome setup
     * and goToMain.
     */
    private void doRegister(String username, String email, String pwd) {
        api.register(username, email, pwd, selectedRole, new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    String token = result.getString("access_token");
                    int userId = result.getInt("user_id");
                    String un = result.getString("username");
                    String nickname = result.optString("nickname", un);
                    userManager.login(token, userId, un, nickname, selectedRole, false, "");
                    // 先弹 VIP 体验说明，确认后走首次选乐器设置，再进主页
                    showVipTrialDialog(() -> withWelcomeInstrumentSetup(true, () -> goToMain()));
                } catch (Exception e) {
                    showError("数据解析错误");
                    resetButton();
                }
            }
            @Override
            public void onError(String error) {
                showError(error);
                resetButton();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the positive button, which runs onConfirm, is the only
     * way out.
     */
    private void showVipTrialDialog(Runnable onConfirm) {
        new AlertDialog.Builder(this)
                .setTitle("🎉 恭喜获得7天VIP体验")
                .setMessage("体验期间您将享有:\n\n✅ 无限次练习分析\n✅ 详细5维度评价报告\n✅ 调号/节奏/音准精准检测\n✅ 绑定3台设备\n✅ 历史记录云端存储\n\n⏰ 体验期剩余: 7天\n\n到期后自动降级为免费版\n（手机麦克风基础音准+节奏检测）")
                .setPositiveButton("知道了,开始练习!", (d, w) -> onConfirm.run())
                .setCancelable(false)
                .show();
    }

    /** 需要首次选乐器时先打开主页的乐器设置，失败则回退到选乐器对话框；之后执行 next */
    private void withWelcomeInstrumentSetup(boolean isNewUser, Runnable next) {
        // A null next is replaced by a no-op, so the later run calls need no null checks.
        if (next == null) {
            next = () -> {};
        }
        boolean show = false;
        try {
            // A check that throws counts as "don't show", so setup is skipped and next runs at
            // once.
            show = InstrumentStore.shouldShowWelcomeSetup(this, isNewUser);
        } catch (Throwable ignore) {}
        if (!show) {
            next.run();
            return;
        }
        try {
            // The main screen opens with open_instrument set to true and next runs straight after.
            // next usually starts its own screen and finishes this one.
            startActivity(new Intent(this, NewMainActivity.class).putExtra("open_instrument", true));
            next.run();
        } catch (Throwable t) {
            Log.w("INSTR", "跳新版乐器页失败，回退旧对话框：" + t);
            // next is reassigned above, so it is not effectively final. This final copy lets the
            // anonymous listener capture it.
            final Runnable fallback = next;
            InstrumentPickerDialog.show(this, "🎉 欢迎设置 · 学习乐器",
                    "只问这一次：选好后，独立训练会直接匹配你的乐器，不用再一层层选。\n随时可在「设置 → 学习乐器」里更改。",
                    true, false, new InstrumentPickerDialog.Listener() {
                        @Override
                        public void onCleared() {
                            fallback.run();
                        }

                        @Override
                        public void onPicked(String instrument) {
                            fallback.run();
                        }

                        @Override
                        public void onSkipped() {
                            // Only skipping marks the welcome as seen here. Picking or clearing an
                            // instrument just continues.
                            try {
                                InstrumentStore.markWelcomeSeen(LoginActivity.this);
                            } catch (Throwable ignore) {}
                            fallback.run();
                        }
                    });
        }
    }

    /**
     * With zero intent flags, this sets RESULT_OK and only finishes, returning to the caller. Any
     * flag starts NewMainActivity first. Both ways end with finish.
     */
    private void goToMain() {
        // 无 flag 启动时返回成功结果并关闭；否则进入主页
        android.content.Intent in = getIntent();
        if (in != null && in.getFlags() == 0) {
            setResult(RESULT_OK);
        } else {
            Intent intent = new Intent(LoginActivity.this, NewMainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Updates the label and shows a toast, each in its own try, so a failure in one still lets the
     * other run.
     */
    private void showError(String message) {
        try {
            tvError.setText(message);
            tvError.setVisibility(View.VISIBLE);
        } catch (Throwable ignore) {}
        try { Toast.makeText(this, message, Toast.LENGTH_SHORT).show(); }
        catch (Throwable ignore) {}
    }

    /**
     * The label depends only on isRegisterMode, so in code mode it shows "注册" rather than the
     * code-mode label.
     */
    private void resetButton() {
        btnLogin.setEnabled(true);
        btnLogin.setText(isRegisterMode ? "注册" : "登录");
    }


    // ==================== 盒子激活码 ====================

    /** 规范化用户录入的激活码：去掉 formatCode 加的 "LB" 前缀，只保留字母数字并转大写，O 校正为 0、I/L 校正为 1，最多 12 位 */
    public static String normalizeCode(String raw) {
        if (raw == null) return "";
        raw = raw.trim();
        // Only one leading "LB" is removed, in any letter case. This happens before the letter
        // mapping, so the L in the prefix never becomes 1.
        if (raw.regionMatches(true, 0, "LB", 0, 2)) raw = raw.substring(2);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
            char c = Character.toUpperCase(raw.charAt(i));
            if (c == 'O') c = '0';        // O → 0
            else if (c == 'I' || c == 'L') c = '1'; // I/L → 1
            // && binds tighter than ||, so this keeps a digit or an uppercase A–Z letter. Letters
            // that uppercase to anything outside A–Z are dropped.
            if (c >= '0' && c <= '9' || c >= 'A' && c <= 'Z') sb.append(c);
            // Stops once 12 characters are kept, so text typed past a full code is ignored.
            if (sb.length() >= 12) break;
        }
        return sb.toString();
    }

    /** 把规范化码格式化为盒子显示格式 LB-XXXX-XXXX-XXXX */
    public static String formatCode(String norm) {
        // Puts a dash before every fourth character starting at index 0. "ABCD0011EFGH" becomes
        // "LB-ABCD-0011-EFGH" (17 characters), and "ABCDE" becomes "LB-ABCD-E". Empty input stays
        // empty, with no bare "LB".
        if (norm == null || norm.isEmpty()) return "";
        StringBuilder sb = new StringBuilder("LB");
        for (int i = 0; i < norm.length() && i < 12; i++) {
            if (i % 4 == 0) sb.append('-');
            sb.append(norm.charAt(i));
        }
        return sb.toString();
    }

    /** 激活码输入自动格式化：输入过程中自动插入 '-'，满 12 位触发实时校验 */
    private void attachCodeFormatter(EditText et) {
        et.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                | android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                | android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Each edit is normalized and formatted again, and the field is rewritten only when the
        // result differs. setText fires afterTextChanged again at once; isFormatting makes that
        // nested call return. The cursor goes to the end because the whole text was replaced.
        et.addTextChangedListener(new android.text.TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            @Override public void onTextChanged(CharSequence s, int st, int b, int a) {}
            @Override public void afterTextChanged(Editable s) {
                if (isFormatting) return;
                String norm = normalizeCode(s.toString());
                String formatted = formatCode(norm);
                if (!formatted.equals(s.toString())) {
                    isFormatting = true;
                    et.setText(formatted);
                    et.setSelection(formatted.length());
                    isFormatting = false;
                }
                // 12 位规范码输满 → 收键盘 + 实时校验
                if (norm.length() >= 12) {
                    try {
                        android.view.inputmethod.InputMethodManager lim =
                                (android.view.inputmethod.InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        if (lim != null) lim.hideSoftInputFromWindow(et.getWindowToken(), 0);
                    } catch (Exception ig) {}
                    maybeCheckCode();
                }
            }
        });
    }

    /** 激活码模式下，失焦/输满时向后端校验激活码是否可用 */
    private void maybeCheckCode() {
        // Outside code mode nothing is checked, so the focus and formatter hooks have no effect
        // there.
        if (!isCodeMode || etBoxCode == null) return;
        String norm = normalizeCode(etBoxCode.getText().toString());
        String fmt = formatCode(norm);
        // Formatted length is 2 plus n characters plus one dash per started group of four. Eight
        // characters give 12 and nine give 14, so checking starts at nine normalized characters.
        // Shorter input hides the status.
        if (fmt.length() < 14) { setCodeStatus("", 0); return; }
        setCodeStatus("校验中...", 0xFF999999);
        // The server receives the dashed LB form, not the bare normalized code.
        api.checkCode(fmt, new ApiService.ApiCallback() {
            @Override public void onSuccess(JSONObject result) {
                // A missing or unknown status, like a request error, shows grey text. Neither
                // stops the user from submitting.
                String st = result.optString("status", "");
                int color; String txt;
                if ("available".equals(st)) { color = 0xFF2E7D32; txt = "✅ 可用"; }
                else if ("activated".equals(st)) { color = 0xFFEF6C00; txt = "⚠️ 该激活码已被使用"; }
                else if ("void".equals(st)) { color = 0xFFC62828; txt = "⛔ 该激活码已作废"; }
                else if ("not_found".equals(st)) { color = 0xFFC62828; txt = "❌ 激活码无效"; }
                else { color = 0xFF999999; txt = "状态未知（可直接尝试注册）"; }
                setCodeStatus(txt, color);
            }
            @Override public void onError(String error) { setCodeStatus("无法校验，可直接尝试注册", 0xFF999999); }
        });
    }

    /**
     * A colour of 0 keeps the current text colour. Null or empty text hides the label.
     */
    private void setCodeStatus(String text, int color) {
        if (tvCodeStatus == null) return;
        tvCodeStatus.setText(text == null ? "" : text);
        if (color != 0) tvCodeStatus.setTextColor(color);
        tvCodeStatus.setVisibility((text == null || text.isEmpty()) ? View.GONE : View.VISIBLE);
    }

    /** 点"从盒子读取激活码"：弹出盒子 IP 输入框 → 后台读码（不阻塞主线程）。
     *  IP 记在 SharedPreferences("box_prefs")，下次打开不用再输。 */
    private void readCodeFromBox() {
        // The saved IP fills the dialog. A new IP is stored before the read starts, so it is
        // remembered even if the read fails. Empty input only shows a toast.
        android.content.SharedPreferences sp = getSharedPreferences("box_prefs", MODE_PRIVATE);
        String savedIp = sp.getString("box_ip", "");
        final EditText et = new EditText(this);
        et.setHint("盒子IP（如192.168.1.100）");
        et.setText(savedIp);
        new android.app.AlertDialog.Builder(this)
                .setTitle("从盒子读取激活码")
                .setMessage("请确保手机与盒子在同一 WiFi，然后输入盒子 IP")
                .setView(et)
                .setPositiveButton("读取", (d, w) -> {
                    String ip = et.getText().toString().trim();
                    if (ip.isEmpty()) {
                        Toast.makeText(this, "请手动输入盒内说明书上的激活码", Toast.LENGTH_LONG).show();
                        return;
                    }
                    sp.edit().putString("box_ip", ip).apply();
                    doReadLicense(ip);
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** 后台线程读盒子激活码，回到主线程填入表单并显示状态。 */
    private void doReadLicense(String ip) {
        // readLicense blocks, so it runs on a new plain thread, and all view changes go back
        // through runOnUiThread.
        setCodeStatus("正在读取盒子…", 0xFF999999);
        new Thread(() -> {
            com.alsanex.net.BoxHttpApi.LicenseInfo info = com.alsanex.net.BoxHttpApi.readLicense(ip);
            runOnUiThread(() -> {
                if (info.reachable && info.hasCode) {
                    // A null device ID becomes "", so registration always sends a non-null string.
                    boxDeviceId = (info.deviceId != null) ? info.deviceId : "";
                    // setText runs the formatter watcher, so the code read from the box is
                    // normalized and shown with dashes.
                    etBoxCode.setText(info.code);
                    setCodeStatus("✅ 已从盒子读取（" + info.describe() + "）", 0xFF2E7D32);
                    maybeCheckCode();   // 实时校验可用性
                } else {
                    // On failure the status is cleared and the hint is changed to tell the user to
                    // type the code by hand.
                    setCodeStatus("", 0);
                    Toast.makeText(this, "读不到盒子激活码，请手动输入盒内说明书上的激活码", Toast.LENGTH_LONG).show();
                    if (tvBoxCodeHint != null) tvBoxCodeHint.setText("读不到盒子时：请手动输入盒内说明书上的激活码");
                }
            });
        }).start();
    }

}
