/*
 * Shows the signed-in user's membership status and the ways to get membership. Each time the
 * screen comes to the foreground, refreshStatus re-reads the login state and shows or hides the
 * login button. When the user is logged in, it also asks the server for the status and rewrites
 * tvStatus from the reply. The static click handlers take the activity as a parameter and close
 * it, open another screen, or run refreshStatus again after a notice that in-app payment is not
 * available.
 */
package com.alsanex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

/**
 * 会员中心：会员状态（GET /api/subscription/status）与权益说明。应用里没有付费渠道，
 * 开通走硬件盒的激活码；没登录时先去登录。
 */
public class SubscriptionActivity extends AppCompatActivity {

    /**
     * Rewritten on every refresh: first a prompt when logged out or a loading text, then the
     * membership line or the error message.
     */
    private TextView tvStatus;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen density scales the 12-unit vertical padding to pixels, so at density 2.0 the
        // padding is 24 px.
        float d = getResources().getDisplayMetrics().density;
        LinearLayout root = Page.column(this);
        Page.button(root, "返回", new SubscriptionPrimaryClickListener(this, 0));
        Page.label(root, "会员中心", 22);
        tvStatus = new TextView(this);
        tvStatus.setTextSize(16);
        tvStatus.setPadding(0, (int) (12 * d), 0, (int) (12 * d));
        root.addView(tvStatus);
        TextView perks = new TextView(this);
        perks.setText("会员权益：整首评测、老师点评、练习报告不限次数");
        root.addView(perks);
        Page.button(root, "开通会员", new SubscriptionPrimaryClickListener(this, 1));
        Page.button(root, "用硬件盒激活", new SubscriptionSecondaryClickListener(this, 0));
        btnLogin = new Button(this);
        btnLogin.setText("去登录");
        btnLogin.setOnClickListener(new SubscriptionSecondaryClickListener(this, 1));
        root.addView(btnLogin);
        setContentView(root);
        ThemeBar.apply(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing here instead of in onCreate means that coming back from the login or hardware
        // screen shows the current state.
        refreshStatus();
    }

    private void refreshStatus() {
        UserManager um = UserManager.getInstance(this);
        // The login button is visible only while logged out, and is re-evaluated on every refresh.
        btnLogin.setVisibility(um.isLoggedIn() ? View.GONE : View.VISIBLE);
        if (!um.isLoggedIn()) {
            tvStatus.setText("登录后查看会员状态");
            return;
        }
        tvStatus.setText("加载中…");
        ApiService.getInstance(this).getSubscriptionStatus(um.getToken(), new ApiService.ApiCallback() {
            @Override
            public void onSuccess(JSONObject r) {
                // A null or absent vip_expiry becomes an empty string, which shows as permanent
                // membership. Otherwise only the part before 'T' is kept, so a value shaped like
                // YYYY-MM-DDThh:mm:ss displays as YYYY-MM-DD.
                String expiry = r.isNull("vip_expiry") ? "" : r.optString("vip_expiry");
                // A false or missing is_vip shows the free tier regardless of any expiry value.
                if (!r.optBoolean("is_vip")) tvStatus.setText("免费版");
                else tvStatus.setText(expiry.isEmpty() ? "⭐ 永久会员" : "⭐ 会员到期: " + expiry.split("T")[0]);
            }

            @Override
            public void onError(String message) {
                tvStatus.setText("会员状态没拉到：" + message);
            }
        });
    }

    public static void onBackClick(SubscriptionActivity a, View v) {
        a.finish();
    }

    /** 应用里没有付费渠道：状态照实再查一遍 */
    public static void onPayClick(SubscriptionActivity a, View v) {
        Toast.makeText(a, "应用内暂不能付费，可用硬件盒激活码开通", Toast.LENGTH_LONG).show();
        a.refreshStatus();
    }

    public static void onHardwareClick(SubscriptionActivity a, View v) {
        a.startActivity(new Intent(a, HardwareHubActivity.class));
    }

    public static void onLoginClick(SubscriptionActivity a, View v) {
        // The login screen is named by a class-name string rather than a class literal.
        a.startActivity(new Intent().setClassName(a, "com.alsanex.LoginActivity"));
    }
}
