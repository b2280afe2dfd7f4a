/*
 * Lets a logged-in user bind a hardware box to their account by its printed ID, and shows whether
 * a box is already bound. On creation it wires the views and then asks the server for binding
 * status on a background thread, applying the answer on the UI thread and switching AppConfig pro
 * mode to match. A successful activation rewrites the VIP fields in UserManager's session, then
 * chains three dialogs: role choice, instrument picker, then a Bluetooth prompt. Each network call
 * runs on a new Thread and hands its result back through runOnUiThread, so views are only touched
 * on the main thread. Logged-out users get the activate button turned into a login launcher, and
 * its result re-runs the status check.
 */
package com.alsanex;


import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.net.BoxHttpApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 硬件激活页面
 * 
 * 输入盒子背面的硬件编号 → 激活后解锁硬件级精度
 */
public class HardwareActivateActivity extends AppCompatActivity {
    
    /**
     * Filled by initViews, which onCreate calls before checkHardwareStatus and setupListeners
     * because both use these views without null checks.
     */
    private EditText etHardwareId;
    private TextView tvStatus, tvCurrentHw, tvDeviceLimit;
    private Button btnActivate, btnScan;
    /**
     * Optional in the layout; initViews attaches a listener only when the button exists, and the
     * same applies to tvInstrument.
     */
    private Button btnReadBoxCode;
    private TextView tvInstrument;
    
    /**
     * Matched in onActivityResult to refresh status after login; the camera request uses the
     * literal 1002 instead.
     */
    private static final int REQUEST_LOGIN = 1001;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hardware_activate);
        ThemeBar.apply(this);
        
        // Must come first: on the logged-out path checkHardwareStatus writes to tvStatus and the
        // buttons synchronously.
        initViews();
        checkHardwareStatus();
        setupListeners();
    }
    
    /** 返回页面时刷新乐器行 */
    @Override
    public void onResume() {
        super.onResume();
        // Re-reads InstrumentStore so the row picks up a choice made while another screen was on
        // top.
        updateInstrumentRow();
    }
    
    private void initViews() {
        etHardwareId = findViewById(R.id.etHardwareId);
        tvStatus = findViewById(R.id.tvHwStatus);
        tvCurrentHw = findViewById(R.id.tvCurrentHw);
        tvDeviceLimit = findViewById(R.id.tvDeviceLimit);
        btnActivate = findViewById(R.id.btnActivateHw);
        btnScan = findViewById(R.id.btnScanQr);
        btnReadBoxCode = findViewById(R.id.btnReadBoxCode);
        if (btnReadBoxCode != null) {
            btnReadBoxCode.setOnClickListener(this::handleReadBoxCodeClick);
        }

        findViewById(R.id.btnHwBack).setOnClickListener(this::handleBackClick);

        tvInstrument = findViewById(R.id.tvInstrument); // 学习乐器行：点击可更改
        if (tvInstrument != null) {
            tvInstrument.setOnClickListener(this::handleInstrumentRowClick);
        }
        updateInstrumentRow();
    }

    /** 点击乐器行：打开乐器选择器 */
    private void handleInstrumentRowClick(View v) {
        showInstrumentPicker(false);
    }

    /** 打开乐器选择器，不带后续动作 */
    private void showInstrumentPicker(boolean afterHwActivate) {
        showInstrumentPicker(afterHwActivate, null);
    }

    /** afterAction（可 null）：选择、清除或跳过后执行，用于硬件激活后续跳蓝牙 */
    private void showInstrumentPicker(boolean afterHwActivate, final Runnable afterAction) {
        // Read only to tailor the post-activation message: with a valid stored id the dialog names
        // that instrument and asks the user to confirm it.
        String cur = InstrumentStore.getSafe(this);
        InstrumentPickerDialog.show(this,
                afterHwActivate ? "🎻 确认你的学习乐器" : "🎻 选择学习乐器",
                afterHwActivate
                        ? (InstrumentProfile.isValidId(cur)
                            ? "注册时你选的是「" + InstrumentProfile.labelOf(cur) + "」，没变就直接确定。\n"
                            : "绑定完成！选一次学习乐器，之后独立训练直接匹配，不用再一层层选。\n")
                            + "随时可在「设置 → 学习乐器」里更改。"
                        : "选好后独立训练会直接匹配你的乐器；" +
                          "点「🔓 不筛选」可恢复原来的全部选择。",
                afterHwActivate, true,
                new InstrumentPickerDialog.Listener() {
                    // All three outcomes go through finishPicker, so the follow-up action (the
                    // Bluetooth prompt after activation) runs whether the user picks, clears or
                    // skips.
                    public void onPicked(String i) { finishPicker(afterAction); }
                    public void onCleared()        { finishPicker(afterAction); }
                    public void onSkipped()        { finishPicker(afterAction); }
                });
    }

    /** 选择器收尾：刷新乐器行 + 若有后续动作则执行 */
    private void finishPicker(Runnable afterAction) {
        updateInstrumentRow();
        // afterAction is null for a plain row click, so only the row is refreshed.
        if (afterAction != null) afterAction.run();
    }

    /** 硬件激活成功后：确认乐器 → 蓝牙连接 */
    private void confirmInstrumentThenBluetooth() {
        updateInstrumentRow();
        // The Runnable only runs once the picker closes, so the Bluetooth prompt never appears
        // over the picker.
        showInstrumentPicker(true, () -> {
            updateInstrumentRow();
            showBluetoothPrompt();
        });
    }

    /** 询问是否现在去连接蓝牙 */
    private void showBluetoothPrompt() {
        new AlertDialog.Builder(this)
                .setTitle("🔗 连接蓝牙")
                .setMessage("现在去连接硬件盒子？连接后即可使用硬件级精准检测")
                .setPositiveButton("去连接", this::openBluetoothConnect)
                .setNegativeButton("稍后", this::dismissBluetoothPrompt)
                .show();
    }

    private void updateInstrumentRow() {
        // No row in the layout means nothing to update.
        if (tvInstrument == null) return;
        String cur = InstrumentStore.getSafe(this);
        if (InstrumentProfile.isValidId(cur)) {
            tvInstrument.setText("🎻 学习乐器：" + InstrumentProfile.emojiOf(cur) + " "
                    + InstrumentProfile.labelOf(cur) + "\u3000点击更改");
        } else {
            tvInstrument.setText("🎻 学习乐器：未设置 · 点击选择");
        }
    }
    
    /**
     * 检查硬件状态 + 区分已登录/未登录
     */
    private void checkHardwareStatus() {
        final UserManager um = UserManager.getInstance(this);
        // Logged out: no request is made, the activate button is relabelled so handleActivateClick
        // routes to login, and scanning is disabled.
        if (!um.isLoggedIn()) {
            tvStatus.setText("⚠️ 请先登录");
            tvCurrentHw.setText("点击下方「去登录」后即可激活硬件");
            tvDeviceLimit.setText("");
            btnActivate.setText("去登录");
            btnActivate.setEnabled(true);
            btnScan.setEnabled(false);
            return;
        }
        // Network I/O cannot run on Android's main thread, so the request goes to a worker and
        // posts its result back.
        new Thread(() -> requestHardwareStatus(um)).start();
    }
    
    /**
     * 激活硬件
     */
    private void handleActivateClick(View v) {
        UserManager um = UserManager.getInstance(this);
        // Login is checked again at click time because the status check only runs at creation and
        // after a login result.
        if (!um.isLoggedIn()) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivityForResult(loginIntent, REQUEST_LOGIN);
            return;
        }
        
        // Normalised before sending, so " ab12 " is submitted as "AB12".
        String hardwareId = etHardwareId.getText().toString().trim().toUpperCase();
        if (hardwareId.isEmpty()) {
            Toast.makeText(this, "请输入盒子背面的硬件编号", Toast.LENGTH_SHORT).show();
            return;
        }
        
        doActivate(hardwareId);
    }
    
    /**
     * 扫描二维码（简易版：打开相机拍照后手动输入）
     */
    private void startImageCapture(View v) {
        // The photo is never read: a RESULT_OK return only shows a toast asking for manual entry,
        // and the catch covers devices without a camera app.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            startActivityForResult(intent, 1002);
        } catch (Exception e) {
            Toast.makeText(this, "请手动输入盒子背面的硬件编号", Toast.LENGTH_LONG).show();
        }
    }
    
    private void setupListeners() {
        btnActivate.setOnClickListener(this::handleActivateClick);
        btnScan.setOnClickListener(this::startImageCapture);
    }

    private void handleBackClick(View v) {
        finish();
    }

    /**
     * 从盒子读取激活码。
     */
    private void handleReadBoxCodeClick(View v) {
        readBoxCodeAndRegister();
    }

    /**
     * 读取硬件码，跳转到登录页并自动填入激活码与硬件ID。
     */
    private void readBoxCodeAndRegister() {
        final android.widget.EditText ipInput = new android.widget.EditText(this);
        ipInput.setHint("盒子IP（如192.168.1.100）");
        // Prefilled with the IP saved by registerBoxIp on a previous read, or empty the first
        // time.
        ipInput.setText(getSharedPreferences("box_prefs", MODE_PRIVATE).getString("box_ip", ""));

        new AlertDialog.Builder(this)
                .setTitle("从盒子读取激活码")
                .setMessage("请确保手机与盒子在同一 WiFi，然后输入盒子 IP")
                .setView(ipInput)
                .setPositiveButton("读取", (d, w) -> registerBoxIp(ipInput, d, w))
                .setNegativeButton("取消", null)
                .show();
    }

    private void registerBoxIp(android.widget.EditText ipInput, DialogInterface d, int w) {
        String ip = ipInput.getText().toString().trim();
        // An empty IP does not attempt a read and points the user to the printed code instead.
        if (ip.isEmpty()) {
            Toast.makeText(this, "请手动输入盒内说明书上的激活码", Toast.LENGTH_LONG).show();
            return;
        }
        // Saved before the read, so the IP is remembered even when the box turns out to be
        // unreachable.
        getSharedPreferences("box_prefs", MODE_PRIVATE).edit().putString("box_ip", ip).apply();

        new Thread(() -> readLicenseInBackground(ip)).start();
    }

    private void readLicenseInBackground(String ip) {
        // readLicense talks to the box over the local network, so it runs here off the main
        // thread.
        BoxHttpApi.LicenseInfo info = BoxHttpApi.readLicense(ip);
        runOnUiThread(() -> showLicenseResult(info));
    }

    private void showLicenseResult(BoxHttpApi.LicenseInfo info) {
        // Both flags must hold; an unreachable box or one without a code falls back to manual
        // entry.
        if (!info.reachable || !info.hasCode) {
            Toast.makeText(this, "读不到盒子激活码，请手动输入盒内说明书上的激活码", Toast.LENGTH_LONG).show();
            return;
        }

        // Opens LoginActivity in "code" mode with the code and device id prefilled; this screen is
        // not finished, so back returns here.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("mode", "code");
        intent.putExtra("prefill_code", info.code);
        intent.putExtra("prefill_device_id", info.deviceId);
        Toast.makeText(this, "已读取到盒子激活码，请完成注册开通 1 年会员", Toast.LENGTH_LONG).show();
        startActivity(intent);
    }
    
    /**
     * 发送激活请求
     */
    private void doActivate(String hardwareId) {
        // Disabled until a result arrives so repeated taps cannot start parallel requests; failure
        // paths re-enable it, success leaves it disabled.
        btnActivate.setEnabled(false);
        btnActivate.setText("激活中...");
        
        final UserManager um = UserManager.getInstance(this);
        new Thread(() -> sendActivateRequest(um, hardwareId)).start();
    }

    /** 后台线程：提交硬件编号，结果回到主线程处理 */
    private void sendActivateRequest(UserManager um, String hardwareId) {
        try {
            JSONObject body = new JSONObject();
            body.put("token", um.getToken());
            body.put("hardware_id", hardwareId);

            // The token travels in the JSON body here, while the status query sends it in the URL.
            HttpURLConnection conn = (HttpURLConnection) new URL(um.getServerUrl() + "/api/hardware/activate").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(15000);
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));
            os.close();

            // Only exactly 200 counts as success; any other code reads the error stream for the
            // body.
            final int httpCode = conn.getResponseCode();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    httpCode == 200 ? conn.getInputStream() : conn.getErrorStream(), "UTF-8"));
            final JSONObject res;
            try {
                // Only the first line is parsed, so the JSON must arrive on one line; an empty
                // body fails parsing and ends in the outer catch.
                res = new JSONObject(reader.readLine());
            } finally {
                reader.close();
                conn.disconnect();
            }
            // Priority: the server's "message", else "激活成功" on 200, else "detail", else "激活失败";
            // for example a 400 with only {"detail":"X"} shows X.
            final String message = res.optString("message", httpCode == 200
                    ? "激活成功"
                    : res.optString("detail", "激活失败"));
            runOnUiThread(() -> handleHardwareActivationResult(message, httpCode, res, um));
        } catch (Exception e) {
            // Timeouts, I/O errors and bad JSON all end here with a generic toast and a restored
            // button.
            runOnUiThread(this::showActivateFailure);
        }
    }

    private void showActivateFailure() {
        Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
        btnActivate.setEnabled(true);
        btnActivate.setText("激活硬件");
    }

    private void activateOneYearVip() {
        UserManager um = UserManager.getInstance(this);
        new Thread(() -> activateYearlyVip(um)).start();
    }
    
    private static void activateYearlyVip(UserManager um) {
        try {
            JSONObject body = new JSONObject();
            body.put("token", um.getToken());
            body.put("plan_id", "hardware_yearly");
            body.put("source", "hardware_activation");

            HttpURLConnection conn = (HttpURLConnection) new URL(um.getServerUrl() + "/api/subscription/activate").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setConnectTimeout(15000);
            OutputStream os = conn.getOutputStream();
            os.write(body.toString().getBytes("UTF-8"));

            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            JSONObject res = new JSONObject(reader.readLine());
            reader.close();
            boolean isVip = res.optBoolean("is_vip", true);
            String vipExpiry = res.optString("vip_expiry", "");

            um.login(um.getToken(), um.getUserId(), um.getUsername(),
                     um.getNickname(), um.getRole(), isVip, vipExpiry);
        } catch (Exception e) { /* ignore */ }
    }
    
    /**
     * 检查硬件状态
     */
    private void requestHardwareStatus(UserManager um) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(
                    um.getServerUrl() + "/api/hardware/status?token=" + um.getToken()).openConnection();
            conn.setConnectTimeout(10000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            JSONObject res = new JSONObject(reader.readLine());
            reader.close();

            boolean hasHardware = res.optBoolean("has_hardware", false);
            boolean isVip = res.optBoolean("is_vip", false);
            // Limit derived from VIP: is_vip true gives 3, so the row reads "设备数: 1/3"; the used
            // count is always shown as 1.
            final int maxDevices = isVip ? 3 : 1;

            // 回到主线程更新界面
            runOnUiThread(() -> updateHardwareViews(hasHardware, res, maxDevices));
        } catch (Exception e) {
            // 网络错误
            runOnUiThread(this::setNetworkErrorStatus);
        }
    }

    private void updateHardwareViews(boolean hasHardware, JSONObject res, int maxDevices) {
        if (hasHardware) {
            // Pro mode follows the server on every status check, so an unbound account turns it
            // back off in the else branch.
            AppConfig.setProMode(true);
            String hwId = res.optString("hardware_id", "");
            tvStatus.setText("✅ 已绑定硬件");
            tvCurrentHw.setText("硬件编号: " + hwId + " | 硬件级精度已解锁");
            // Opaque ARGB purple highlighting the bound ID.
            tvCurrentHw.setTextColor(0xFF6C5CE7);
            tvDeviceLimit.setText("设备数: 1/" + maxDevices);
            btnActivate.setText("已激活");
            btnActivate.setEnabled(false);
            btnScan.setEnabled(false);
        } else {
            tvStatus.setText("当前: 免费版（手机麦克风）");
            AppConfig.setProMode(false);
            tvCurrentHw.setText("未绑定硬件 · 激活后解锁硬件级精度+1年VIP");
            tvDeviceLimit.setText("免费限绑1台 · 硬件+VIP可绑3台");
            btnActivate.setText("激活硬件");
            btnActivate.setEnabled(true);
            btnScan.setEnabled(true);
        }
    }

    /** 状态查询失败时显示网络错误 */
    private void setNetworkErrorStatus() {
        // Only the status text changes; the buttons keep whatever state they already had.
        tvStatus.setText("网络错误");
    }

    private void handleHardwareActivationResult(String message, int httpCode, JSONObject res, UserManager um) {
        Toast.makeText(HardwareActivateActivity.this, message, Toast.LENGTH_LONG).show();

        if (httpCode == 200) {
            // Pro mode is switched on immediately instead of waiting for another status check.
            AppConfig.setProMode(true);

            boolean isVip = res.optBoolean("is_vip", false);
            String vipExpiry = res.optString("vip_expiry", "");
            // login is reused to rewrite the stored session with the same identity and the new VIP
            // fields, which default to false and "" when absent.
            um.login(um.getToken(), um.getUserId(), um.getUsername(),
                    um.getNickname(), um.getRole(), isVip, vipExpiry);

            // ✅ 激活成功后弹出身份选择：教师 or 学生
            new AlertDialog.Builder(HardwareActivateActivity.this)
                    .setTitle("🎉 硬件激活成功！")
                    .setMessage("请选择您的身份：\n\n"
                            + "👨‍🏫 教师版 — 可管理学生、查看成绩、布置作业\n\n"
                            + "👨‍🎓 学生版 — 自己练习、完成作业")
                    .setPositiveButton("👨‍🏫 我是老师", (d, w) -> {
                        setUserRole("teacher");
                        confirmInstrumentThenBluetooth();
                    })
                    .setNegativeButton("👨‍🎓 我是学生", (d, w) -> {
                        setUserRole("student");
                        confirmInstrumentThenBluetooth();
                    })
                    .setCancelable(false)
                    .show();

        } else {
            // A failed activation restores the button so the user can correct the ID and retry.
            btnActivate.setEnabled(true);
            btnActivate.setText("激活硬件");
        }
    }

    /**
     * 设置用户角色（teacher / student）
     */
    private void setUserRole(String role) {
        UserManager um = UserManager.getInstance(this);
        // Runs without waiting: confirmInstrumentThenBluetooth proceeds before the server answers.
        new Thread(() -> requestUserRole(um, role)).start();
    }

    private static void requestUserRole(UserManager um, String role) {
        try {
            JSONObject body = new JSONObject();
            body.put("token", um.getToken());
            body.put("role", role);
            HttpURLConnection conn = (HttpURLConnection) new URL(um.getServerUrl() + "/api/user/set_role").openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.getOutputStream().write(body.toString().getBytes("UTF-8"));
            int code = conn.getResponseCode();
            conn.disconnect();
            // The local role changes only on a 200 response; other codes and exceptions leave it
            // as it was, and any role other than "teacher" is stored as "student".
            if (code == 200) {
                if ("teacher".equals(role)) {
                    um.setRole("teacher");
                } else {
                    um.setRole("student");
                }
            }
        } catch (Exception e) {
        }
    }

    /** 跳转到蓝牙连接页面 */
    private void openBluetoothConnect(DialogInterface d, int w) {
        startActivity(new Intent(this, BluetoothConnectActivity.class));
        // Finishing here means back from the Bluetooth screen does not return to activation.
        finish();
    }

    /** 选择"稍后"，直接关闭 */
    private void dismissBluetoothPrompt(DialogInterface d, int w) {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes regardless of resultCode, so a cancelled login just shows the logged-out state
        // again.
        if (requestCode == REQUEST_LOGIN) {
            // 登录返回后刷新状态
            checkHardwareStatus();
        } else if (requestCode == 1002 && resultCode == RESULT_OK) {
            // 二维码扫描结果（回退：手动输入）
            Toast.makeText(this, "请手动输入盒子背面的硬件编号", Toast.LENGTH_LONG).show();
        }
    }
}
