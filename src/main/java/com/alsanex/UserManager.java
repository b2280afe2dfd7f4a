/*
 * Stores the signed-in user's token, identity, role, VIP flag and server URL in a private
 * SharedPreferences file. It is reached through a single lazily created instance that holds the
 * application context. logout wipes that file except for the server URL and records the departing
 * user id in a separate session file. The next login compares that id with the new one, and if
 * they differ it clears a fixed set of per-account preference files before saving the new user.
 */
package com.alsanex;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户状态管理 — SharedPreferences 持久化
 */
public class UserManager {
    private static final String PREFS_NAME = "alsanex_user";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_ROLE = "role";
    private static final String KEY_SERVER_URL = "server_url";
    private static final String KEY_IS_VIP = "is_vip";
    private static final String KEY_VIP_EXPIRY = "vip_expiry";
    private static final String KEY_LAST_SELECTED_ROLE = "last_selected_role";

    // ═══ 防串号：从 SESSION_PREFS 取 last_logout_uid 与新 user_id 对比
    // 不一致说明换账号 → 把上一任的个人数据清掉。
    private static final String SESSION_PREFS = "alsanex_session";
    private static final String KEY_LAST_LOGOUT_UID = "last_logout_uid";
    /**
     * Names of SharedPreferences files holding per-account data. They are cleared entirely when a
     * different user id logs in after a logout.
     */
    private static final String[] ACCOUNT_SCOPED_PREFS = {
        "practice_records",
        "indie_scores",
        "teacher_recording_history",
        "self_study_progress",
        "self_study",
        "v2_score_library",
        "eval_reports_json",
    };

    private static final boolean DEV_MODE = false;

    private final Context appContext;
    /**
     * Created on first call to getInstance. Because the application context is stored, the
     * instance does not hold on to an Activity.
     */
    private static UserManager instance;
    private SharedPreferences prefs;

    private UserManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore the
     * context argument.
     */
    public static synchronized UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLoggedIn() {
        // Logged-in status depends only on a non-empty token. The user id and other fields are not
        // checked.
        return !getToken().isEmpty();
    }

    // ── Token ──
    public String getToken() { return prefs.getString(KEY_TOKEN, ""); }
    public int getUserId() { return prefs.getInt(KEY_USER_ID, 0); }
    public String getUsername() { return prefs.getString(KEY_USERNAME, ""); }
    public String getNickname() {
        String nick = prefs.getString(KEY_NICKNAME, "");
        // An empty or missing nickname falls back to the username, which may itself be empty.
        return nick.isEmpty() ? getUsername() : nick;
    }
    public String getRole() { return prefs.getString(KEY_ROLE, "student"); }
    public String getLastSelectedRole() { return prefs.getString(KEY_LAST_SELECTED_ROLE, "student"); }
    public String getServerUrl() {
        String url = prefs.getString(KEY_SERVER_URL, "");
        // With no stored URL this default is returned, but it is not saved.
        return url.isEmpty() ? "https://server.example" : url;
    }

    /** 同 rememberSelectedRole */
    public void rememberLoggedRole(String role) { rememberSelectedRole(role); }

    public boolean isVip() {
        // Returns false without the flag. With the flag set, an empty or unparseable expiry counts
        // as still VIP.
        if (!prefs.getBoolean(KEY_IS_VIP, false)) return false;
        String expiry = prefs.getString(KEY_VIP_EXPIRY, "");
        if (!expiry.isEmpty()) {
            try {
                // Parsing yields midnight at the start of the expiry day in the default time zone.
                // VIP therefore ends as that day begins, not when it ends.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date exp = sdf.parse(expiry);
                if (exp != null && exp.before(new Date())) return false;
            } catch (Exception ignored) {}
        }
        return true;
    }

    public String getVipExpiry() { return prefs.getString(KEY_VIP_EXPIRY, ""); }

    /** 登录成功后保存用户信息 */
    public void login(String token, int userId, String username, String nickname,
                     String role, boolean isVip, String vipExpiry) {
        // ═══ 防串号：先看上一任用户是否不同；不同就清掉上一任的个人数据
        clearPreviousAccountDataIfChanged(userId);
        // The previous-account check must run before these writes, because it reads the marker
        // that logout left and may clear other files.
        prefs.edit()
                .putString(KEY_TOKEN, token)
                .putInt(KEY_USER_ID, userId)
                .putString(KEY_USERNAME, username)
                .putString(KEY_NICKNAME, nickname)
                .putString(KEY_ROLE, role)
                .putBoolean(KEY_IS_VIP, isVip)
                .putString(KEY_VIP_EXPIRY, vipExpiry)
                .apply();
    }

    /** 退出登录（保留 serverUrl） */
    public void logout() {
        // Captured before clear() because clear removes every key. The server URL is written back
        // in the same edit.
        String serverUrl = prefs.getString(KEY_SERVER_URL, "");
        int currentUid = prefs.getInt(KEY_USER_ID, 0);
        prefs.edit().clear().putString(KEY_SERVER_URL, serverUrl).apply();
        // 记住走之前的 user_id，下次 login 时比对。0=未登录（首次安装/已退出）跳过、不清数据
        try {
            // Stored in a separate file so the clear above does not erase it. A uid of 0 means no
            // one was logged in, and the existing marker is then left as it is.
            if (currentUid != 0) {
                appContext.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE)
                    .edit().putInt(KEY_LAST_LOGOUT_UID, currentUid).apply();
            }
        } catch (Exception ignored) {}
    }

    /**
     * 防串号：换账号登录时把上一任留在本机的个人数据（ACCOUNT_SCOPED_PREFS）清掉。
     * 触发条件：last_logout_uid 非 0 且与新 user_id 不相等。
     */
    private void clearPreviousAccountDataIfChanged(int newUid) {
        try {
            SharedPreferences session = appContext.getSharedPreferences(SESSION_PREFS, Context.MODE_PRIVATE);
            int lastUid = session.getInt(KEY_LAST_LOGOUT_UID, 0);
            // Nothing happens after a fresh install or when the same account logs back in. In that
            // second case the marker stays as it is.
            if (lastUid == 0 || lastUid == newUid) return;

            int cleared = 0;
            for (String name : ACCOUNT_SCOPED_PREFS) {
                try {
                    SharedPreferences sp = appContext.getSharedPreferences(name, Context.MODE_PRIVATE);
                    // Only non-empty files are cleared and counted, so the log reports how many
                    // actually held data.
                    if (!sp.getAll().isEmpty()) {
                        sp.edit().clear().apply();
                        cleared++;
                    }
                } catch (Exception ignored) {}
            }
            Log.i("UserManager",
                "换账号登录（" + lastUid + " → " + newUid + "）：已清理上一任留在本机的个人数据 " + cleared + " 份（防串号/隐私泄漏）");
            // 清完再清掉 marker
            session.edit().remove(KEY_LAST_LOGOUT_UID).apply();
        } catch (Exception ignored) {}
    }

    /** The host that a caller names in code, unless these prefs hold another one under key. */
    public String getHostUrl(String key, String namedHost) {
        String url = prefs.getString(key, "");
        return url.isEmpty() ? namedHost : url;
    }

    public void setServerUrl(String url) {
        prefs.edit().putString(KEY_SERVER_URL, url).apply();
    }

    /** 记住最后选择的身份 */
    public void rememberSelectedRole(String role) {
        // Kept separately from KEY_ROLE. Like every other key except the server URL, it is erased
        // by logout.
        prefs.edit().putString(KEY_LAST_SELECTED_ROLE, role).apply();
    }

    /** 更新用户角色 */
    public void setRole(String role) {
        prefs.edit().putString(KEY_ROLE, role).apply();
    }
}
