/*
 * Asks for the box's IP, reads the box's device id and activation code over HTTP on a background
 * thread, and opens LoginActivity in code mode. The code and device id are prefilled only when a
 * code was actually read. Every branch, whether read, manual, cancel or failure, ends in
 * openRegister, which starts LoginActivity and finishes this activity.
 */
package com.alsanex;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.net.BoxHttpApi;

/**
 * 补录码·盒内读码
 *
 * 填 IP → 从盒子读取 deviceId+激活码 → 跳注册页预填。
 * 读不到时退化为提示手动输入。
 */
public class BoxCodeReaderActivity extends AppCompatActivity {

    /**
     * The preference file and key that keep the last IP entered, so the dialog can show it next
     * time.
     */
    private static final String PREF = "box_prefs";
    private static final String KEY_IP = "box_ip";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any error from theming is ignored so that the dialog still appears.
        try { ThemeBar.apply(this); } catch (Throwable ignore) {}
        showIpDialog();
    }

    private void showIpDialog() {
        EditText etIp = new EditText(this);
        etIp.setHint("盒子IP（如192.168.1.100）");
        etIp.setText(getSharedPreferences(PREF, MODE_PRIVATE).getString(KEY_IP, ""));

        // The dialog is not cancelable, so the user must leave it through one of its three
        // buttons.
        new AlertDialog.Builder(this)
                .setTitle("📦 从盒子读取激活码")
                .setMessage("请确保手机与盒子在同一 WiFi，然后输入盒子 IP")
                .setView(etIp)
                .setPositiveButton("读取", (d, w) -> handleReadClick(etIp, d, w))
                .setNeutralButton("手动输入", (d, w) -> handleNeutralClick(d, w))
                .setNegativeButton("取消", (d, w) -> handleCancelClick(d, w))
                .setCancelable(false)
                .show();
    }

    private void handleReadClick(EditText et, DialogInterface d, int w) {
        String ip = et.getText().toString().trim();
        // An empty IP skips the network read and goes straight to manual entry.
        if (ip.isEmpty()) { manualInput("读不到盒子时，请手动输入盒内说明书上的激活码"); return; }
        // The IP is saved before the read, so it is kept even if the box cannot be reached.
        getSharedPreferences(PREF, MODE_PRIVATE).edit().putString(KEY_IP, ip).apply();
        doRead(ip);
    }

    private void doRead(String ip) {
        Toast.makeText(this, "正在读取盒子…", Toast.LENGTH_SHORT).show();
        // The HTTP read runs off the UI thread, and its result comes back through runOnUiThread.
        new Thread(() -> readLicenseInBackground(ip)).start();
    }

    private void readLicenseInBackground(String ip) {
        BoxHttpApi.LicenseInfo info = BoxHttpApi.readLicense(ip);
        runOnUiThread(() -> handleLicenseResult(info));
    }

    private void handleLicenseResult(BoxHttpApi.LicenseInfo info) {
        // An unreachable box, a null result, or a reply without a code all lead to manual entry.
        if (info == null || !info.reachable || !info.hasCode) {
            // 读不到激活码 → 退化手动输入（注册页）
            manualInput("读不到盒子激活码，请手动输入盒内说明书上的激活码");
            return;
        }
        // 拿到盒子激活码 → 跳注册页预填
        Toast.makeText(this, "已读取到盒子激活码，请完成注册开通 1 年会员", Toast.LENGTH_LONG).show();
        openRegister(info.code, info.deviceId);
    }

    /** 手动输入：直接跳注册页 */
    private void handleNeutralClick(DialogInterface d, int w) {
        openRegister("", "");  // 不传预填码
    }

    private void handleCancelClick(DialogInterface d, int w) {
        manualInput("取消读取：请手动输入盒内说明书上的激活码");
    }

    /**
     * Shows the reason as a long toast and then opens registration with nothing prefilled.
     */
    private void manualInput(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        openRegister("", "");  // 不传预填码，注册页手动输入
    }

    private void openRegister(String prefillCode, String prefillDeviceId) {
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("mode", "code");
        // Empty or null values are left out, so LoginActivity receives no extra for them.
        if (prefillCode != null && !prefillCode.isEmpty()) i.putExtra("prefill_code", prefillCode);
        if (prefillDeviceId != null && !prefillDeviceId.isEmpty()) i.putExtra("prefill_device_id", prefillDeviceId);
        startActivity(i);
        // Finishing here removes this screen from the back stack once registration opens.
        finish();
    }
}
