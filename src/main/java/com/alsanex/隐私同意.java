/*
 * Shows a blocking consent dialog for the user agreement and privacy terms and stores the answer
 * in the app_prefs SharedPreferences. 弹窗 returns at once when consent is already stored.
 * Otherwise, agreeing writes the flag, declining finishes the task's activities, and the full-text
 * button opens PrivacyPolicyActivity and shows the dialog again. Preference and UI calls are
 * wrapped so that failures are swallowed or logged instead of crashing.
 */
package com.alsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 隐私协议同意弹窗，以及同意状态的读写
 */
public class 隐私同意 {
    private static final String PREFS = "app_prefs";
    private static final String 键 = "privacy_agreed_v1";
    private static final String 旧键 = "privacy_agreed_v1";

    /** 判断是否已同意 */
    public static boolean 已同意(Context c) {
        // Any exception while reading counts as not agreed, so a preferences failure leads to the
        // dialog being shown rather than skipped.
        try {
            String keyVal = 键;
            return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(keyVal, false);
        } catch (Throwable ignore) { return false; }
    }

    /** 弹窗（若未同意），拒绝则退出应用 */
    public static void 弹窗(Activity activity) {
        // A null or finishing activity gets no dialog; this check also stops the re-show from the
        // full-text button once the activity is closing.
        if (activity == null || activity.isFinishing()) return;
        if (已同意(activity)) return;

        try {
            String msg =
                    "使用「练伴pro」前，请阅读并同意以下条款：\n\n" +
                            "· 我们收集：账号信息、练习录音与评分结果；\n" +
                            "· 录音用途：仅用于本次练习的音准/节奏评分，默认不与第三方共享；\n" +
                            "· 可随时在「设置 → 注销账号」删除全部数据；\n" +
                            "· 未成年人请在监护人指导下使用。";

            // setCancelable(false) stops Back or an outside tap from dismissing the dialog, so one
            // of the three buttons must be chosen.
            new AlertDialog.Builder(activity)
                    .setTitle("用户协议与隐私政策")
                    .setMessage(msg)
                    .setPositiveButton("同意并继续", (d,w)->记已同意(activity))
                    .setNegativeButton("不同意",   (d,w)->{
                        try { activity.finishAffinity(); } catch (Throwable ignore) {}
                    })
                    .setNeutralButton("查看全文",  (d,w)->{
                        try { activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class)); }
                        catch (Throwable ignore) {}
                        // A button click dismisses the dialog, so calling 弹窗 again puts it back;
                        // its own check skips it if consent is already stored.
                        弹窗(activity);
                    })
                    .setCancelable(false)
                    .show();
        } catch (Throwable t) {
            Log.e("PRIVACY","弹窗失败："+t);
        }
    }

    /* ---------- 内部工具 ---------- */
    private static void 记已同意(Context c) {
        try {
            // apply() writes to disk in the background, but the in-memory SharedPreferences copy
            // updates first, so 已同意 sees true at once.
            c.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                    .edit().putBoolean(键, true).apply();
        } catch (Throwable ignore) {}
    }
}
