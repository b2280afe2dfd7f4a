/*
 * Lets the phone pair with a practice box over Bluetooth LE and push commands to it, all from one
 * screen whose views are built in code. Scanning is filtered by a fixed service UUID, and each
 * result becomes a connect button. Connecting opens a GATT link, asks for a larger MTU, discovers
 * services, takes the command characteristic and subscribes to notifications on the data
 * characteristic. Short commands go out as one UTF-8 write through write(). Long payloads (the
 * account token and sheet text) are split into 发送队列 and sent one chunk per write confirmation,
 * through 发下一块 and 处理写入结果. Replies from the box arrive as JSON notifications and are handled in
 * 处理回执. Bluetooth and network callbacks post their view and queue work to the main-thread handler
 * ui.
 */
package com.alsanex;

import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 手机跟【陪练盒子】连起来
 *
 * 流程：1) 打开蓝牙
 *       2) 搜索盒子（按服务 UUID 过滤）
 *       3) 点设备按钮连接
 *       4) 填 WiFi（默认手机当前网络） → 给盒子配网
 *       5) 填作业内容（默认示例，可改） → 发给盒子
 *
 * 编码：每条命令用 UTF-8 编码。
 *
 * 命令（发的字符串，手机 UTF-8 编码）：
 *   TASK=<json>     作业内容
 *   WIFI=ssid|pass  WiFi 配网（竖线分隔）
 *   TOKEN=<令牌>     绑定账号（分块发）
 *   TOKENCLEAR      解除绑定
 *   SCORE_BEGIN=曲名 / SCORE:块 / SCORE_END=字节数   推谱面
 */
public class u76d2u5b50u8054u52a8Activity extends AppCompatActivity {

    /**
     * Set by checkBluetooth; it stays null when the phone has no Bluetooth manager or adapter, and
     * startScan then only re-runs the check.
     */
    private BluetoothAdapter adapter;
    private BluetoothLeScanner scanner;
    /**
     * One GATT client at a time: connect closes any previous one before opening a new one, and
     * onDestroy disconnects and closes it.
     */
    private BluetoothGatt gatt;
    /**
     * Set only after service discovery finds it, and cleared on disconnect; every send path
     * refuses to run while it is null.
     */
    private BluetoothGattCharacteristic cmdChar;

    /**
     * Keeps a second tap from starting a second scan, and tells onScanTimeout and onDestroy
     * whether stopScan is still needed.
     */
    private boolean scanning = false;

    /**
     * Bound to the main looper; BLE callbacks and the score-download thread post through it before
     * touching views, the queue or the sending flags.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());

    // 分包发送（乐谱大 → 拆块发，等写入回执再发下一块）
    private int mtu = 23;                              // 协商后的 MTU，默认 23
    /**
     * Each element is written whole in one writeCharacteristic call, and the next one is polled
     * only after the previous write is confirmed.
     */
    private final ArrayDeque<byte[]> 发送队列 = new ArrayDeque<byte[]>();
    /**
     * True from the first chunk's submission until the queue drains or a write fails; write,
     * bindBoxAccount and enqueueScore refuse a new batch while it is set.
     */
    private boolean 正在发送 = false;
    /**
     * Progress counters for the sheet label; 已发块 only advances on chunks that start with the
     * "SCORE:" prefix.
     */
    private int 已发块 = 0, 总块 = 0;
    /**
     * Holds the whole session log; log() rewrites tvLog from it on every append.
     */
    private final StringBuilder logBuf = new StringBuilder();

    // ---------- 陪练盒子常量 ----------
    private static final String DEVICE_NAME = "练伴Pro";
    /**
     * The scan filter and characteristic lookups depend on these exact UUIDs matching what the box
     * advertises.
     */
    private static final UUID SERVICE_UUID  = UUID.fromString("4fafc201-1fb5-459e-8fcc-c5c9c331914b");
    private static final UUID CMD_CHAR_UUID = UUID.fromString("beb5483e-36e1-4688-b7f5-ea07361b26a9");
    // DATA 特征：盒子通过它 notify 回执 {"t":"ver"/"score"/"sheet"/"scoreplay","fw":..,"ok":1,"bars":..}
    private static final UUID DATA_CHAR_UUID = UUID.fromString("beb5483e-36e1-4688-b7f5-ea07361b26a8");

    // ---------- 轻量 UI ----------
    private TextView tvStatus;
    private TextView tvLog;
    /**
     * Holds one button per scanned device; each button's tag is its label, which addDeviceButton
     * uses to skip duplicates.
     */
    private LinearLayout llDevices;
    private EditText etSsid, etPass, etTask;
    private Button btnScan, btnSendWifi, btnSendTask;

    // 谱面发送状态
    private TextView tvSheetState;

    /**
     * Builds the UI first because askPermissions and checkBluetooth both write to tvStatus; the
     * permission request does not block, so checkBluetooth runs before any answer comes back.
     */
    @Override
    public void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(buildUI());
        askPermissions();
        checkBluetooth();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // stopScan must get the same callback instance that started the scan, which is why scanCb
        // is a field.
        try { if (scanner != null && scanning) scanner.stopScan(scanCb); } catch (Throwable t) {}
        try {
            if (gatt != null) { gatt.disconnect(); gatt.close(); }
        } catch (Throwable t) {}
    }

    // ================= 权限 & 蓝牙 =================

    private void askPermissions() {
        java.util.ArrayList<String> need = new java.util.ArrayList<String>();
        // From API 31 on, scanning and connecting need their own runtime permissions; fine
        // location is requested on every version.
        if (Build.VERSION.SDK_INT >= 31) {
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) need.add(Manifest.permission.BLUETOOTH_SCAN);
            if (checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) need.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) need.add(Manifest.permission.ACCESS_FINE_LOCATION);
        if (!need.isEmpty()) ActivityCompat.requestPermissions(this, need.toArray(new String[0]), 145);
    }

    private void checkBluetooth() {
        // A null manager and a null adapter are both treated as "no Bluetooth", and the method
        // returns before reading a scanner.
        BluetoothManager bm = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = (bm == null) ? null : bm.getAdapter();
        if (adapter == null) { status("这台手机没有蓝牙"); return; }
        if (!adapter.isEnabled()) {
            status("蓝牙没打开 ⇒ 正在尝试打开");
            // 打不开就提示手动打开
            try { adapter.enable(); } catch (Throwable t) { status("请手动打开蓝牙后再进本页"); }
        } else {
            status("蓝牙已开，可以搜索");
        }
        scanner = adapter.getBluetoothLeScanner();
    }

    // ================= 搜索 =================

    private void onScanClicked(View v) { startScan(); }

    /**
     * A scan needs an enabled adapter and a scanner; if Bluetooth is off, the tap only re-runs the
     * check, and the user has to tap again.
     */
    private void startScan() {
        if (adapter == null || !adapter.isEnabled()) { checkBluetooth(); return; }
        if (scanning) return;
        if (scanner == null) scanner = adapter.getBluetoothLeScanner();
        if (scanner == null) { status("这台手机不支持 BLE 扫描"); return; }
        // Clearing the old buttons also resets duplicate detection for the new scan.
        llDevices.removeAllViews();
        scanning = true;
        btnScan.setEnabled(false);
        status("正在搜索盒子…（盒子要先开机、离手机 1 米内）");
        // Only devices that advertise SERVICE_UUID are reported, so ordinary nearby devices never
        // reach scanCb.
        final ScanFilter filter = new ScanFilter.Builder().setServiceUuid(new ParcelUuid(SERVICE_UUID)).build();
        ScanSettings st = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // If the scan cannot start, the flag and the button are restored so the user can try
        // again.
        try { scanner.startScan(Collections.singletonList(filter), st, scanCb); } catch (Throwable t) { status("开始扫描失败：" + t); scanning = false; btnScan.setEnabled(true); return; }
        // 8 秒后停止并提示
        ui.postDelayed(new Runnable() { public void run() { onScanTimeout(); } }, 8000);
    }

    private void onScanTimeout() {
        // The flag check makes this a no-op when the scan already failed through onScanFailed.
        if (!scanning) return;
        try { scanner.stopScan(scanCb); } catch (Throwable t) {}
        scanning = false; btnScan.setEnabled(true);
        // The hint only appears when no device button was added during the whole scan.
        if (llDevices.getChildCount() == 0) status("没搜到盒子：确认已开机、蓝牙已开、离近一点，再搜一次");
    }

    /**
     * The same device is usually reported many times while a scan runs; addDeviceButton drops the
     * repeats.
     */
    private final ScanCallback scanCb = new ScanCallback() {
        @Override public void onScanResult(int type, ScanResult r) {
            // 按服务 UUID 过滤后搜到的设备，按名字 + MAC 列出来
            BluetoothDevice d = r.getDevice();
            // On newer Android versions getName can throw without the connect permission; the name
            // from the advertisement is used instead, and then a placeholder.
            String name = null; try { name = d.getName(); } catch (Throwable t) {}
            if (name == null && r.getScanRecord() != null) name = r.getScanRecord().getDeviceName();
            // The label is the name, two spaces and the MAC address, so two boxes with the same
            // name still get separate buttons.
            final String label = (name == null ? "（未命名设备）" : name) + "  " + d.getAddress();
            final BluetoothDevice dev = d;
            ui.post(new Runnable() { public void run() { addDeviceButton(label, dev); } });
        }
        // Restores the scan state so the search button works again after a failure code.
        @Override public void onScanFailed(int e) { ui.post(new Runnable() { public void run() { status("扫描失败（码 " + e + "）"); scanning=false; btnScan.setEnabled(true); } }); }
    };

    /**
     * Runs on the main thread; a label already present as a child's tag means this device is
     * listed already.
     */
    private void addDeviceButton(String label, final BluetoothDevice dev) {
        // 去重（同地址别列两次）
        for (int i = 0; i < llDevices.getChildCount(); i++) {
            View v = llDevices.getChildAt(i);
            if (label.equals(v.getTag())) return;
        }
        Button b = new Button(this);
        b.setText("连接：" + label);
        b.setTag(label);
        b.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { connect(dev); } });
        llDevices.addView(b);
    }

    // ================= 连接 =================

    private void connect(BluetoothDevice dev) {
        // Any earlier GATT client is closed before connecting, so callbacks from an old link
        // cannot overwrite cmdChar; autoConnect false asks for a direct connection now.
        status("正在连接 " + safeName(dev) + " …");
        if (gatt != null) { try { gatt.close(); } catch (Throwable t) {} gatt = null; }
        try { gatt = dev.connectGatt(this, false, gattCb); } catch (Throwable t) { status("连接失败：" + t); }
    }

    private final BluetoothGattCallback gattCb = new BluetoothGattCallback() {
        // The callbacks arrive off the main thread, so status text goes through ui.post.
        @Override public void onConnectionStateChange(BluetoothGatt g, int st, int newSt) {
            if (newSt == BluetoothProfile.STATE_CONNECTED) {
                ui.post(new Runnable() { public void run() { status("已连上，正在发现服务…"); } });
                // Android 默认 ATT MTU=23（一次只发 20 字节），乐谱远超过 → 先拉大 MTU
                try { g.requestMtu(512); } catch (Throwable t) {}
                // 给协商一点时间再发现服务
                ui.postDelayed(new Runnable() { public void run() { discoverServicesQuietly(g); } }, 1500);
            } else if (newSt == BluetoothProfile.STATE_DISCONNECTED) {
                // After a drop, the buttons are disabled and cmdChar is cleared so sends are
                // refused; queued chunks are discarded and the flag is cleared so the next
                // connection can start a new batch.
                ui.post(new Runnable() { public void run() { status("已断开（盒子关机/走远了？）"); setButtonsEnabled(false); cmdChar = null; 正在发送 = false; 发送队列.clear(); } });
            }
        }

        @Override public void onMtuChanged(BluetoothGatt g, int m, int st) {
            // The usable payload is m − 3 bytes; for example, an MTU of 247 allows 244 bytes per
            // write, and write() and the chunkers size themselves from this field.
            mtu = m;
            ui.post(new Runnable() { public void run() { log("MTU 协商为 " + m + "（一次最多发 " + (m-3) + " 字节）"); } });
            try { g.discoverServices(); } catch (Throwable t) {}
        }

        // A missing service or command characteristic leaves the send buttons disabled; a missing
        // data characteristic only means the box's replies are never received.
        @Override public void onServicesDiscovered(BluetoothGatt g, int st) {
            BluetoothGattService svc = g.getService(SERVICE_UUID);
            if (svc == null) {
                ui.post(new Runnable() { public void run() { status("盒子上没有约定的服务（固件版本太旧？）"); } });
                return;
            }
            cmdChar = svc.getCharacteristic(CMD_CHAR_UUID);
            if (cmdChar == null) {
                ui.post(new Runnable() { public void run() { status("盒子上没有命令特征（固件版本不对）"); } });
                return;
            }
            // 订阅 DATA 通知 → 盒子回执（乐谱接收与判定分数都从这儿回来）
            BluetoothGattCharacteristic dataChar = svc.getCharacteristic(DATA_CHAR_UUID);
            if (dataChar != null) {
                try {
                    // Enabling notifications takes two steps: the local flag, then writing the
                    // standard client configuration descriptor so the box actually starts
                    // notifying.
                    g.setCharacteristicNotification(dataChar, true);
                    UUID cccc = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
                    BluetoothGattDescriptor d = dataChar.getDescriptor(cccc);
                    if (d != null) { d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE); g.writeDescriptor(d); }
                    ui.post(new Runnable() { public void run() { log("已订阅盒子回执（notify）"); } });
                } catch (Throwable t) { ui.post(new Runnable() { public void run() { log("订阅回执失败：" + t); } }); }
            }
            // Only now do the WiFi and task buttons become enabled; bind, unbind and score check
            // gatt and cmdChar themselves.
            ui.post(new Runnable() { public void run() { status("连好了，可以推 WiFi / 发作业"); log("写入上限：" + (mtu-3) + " 字节"); setButtonsEnabled(true); } });
        }

        // Fires for queued chunks and for single write() commands alike, and passes the GATT
        // status to the main thread.
        @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int st) {
            ui.post(new Runnable() { public void run() { 处理写入结果(st); } });
        }
        // The reply is decoded as UTF-8 from offset 0; if that fails, the raw bytes are tried, and
        // an empty string is ignored by 处理回执.
        @Override public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            String s = null;
            try { s = ch.getStringValue(0); } catch (Throwable t) {}
            if (s == null) { try { s = new String(ch.getValue(), "UTF-8"); } catch (Throwable t) {} }
            final String js = (s == null ? "" : s);
            ui.post(new Runnable() { public void run() { 处理回执(js); } });
        }
    };

    private void discoverServicesQuietly(BluetoothGatt g) { try { g.discoverServices(); } catch (Throwable t) {} }

    /**
     * Only the WiFi and task buttons are toggled here.
     */
    private void setButtonsEnabled(boolean v) {
        btnSendWifi.setEnabled(v); btnSendTask.setEnabled(v);
    }

    // ================= 命令 =================

    private void sendWifi() {
        // The SSID is trimmed, but the password is taken raw so leading and trailing spaces stay
        // part of it; for example, SSID Home and password "ab c" send WIFI=Home|ab c.
        String ssid = et(etSsid), pass = etPass.getText().toString();
        if (ssid.isEmpty()) { Toast.makeText(this, "先填 WiFi 名称", Toast.LENGTH_SHORT).show(); return; }
        // WIFI=ssid|pass
        status("准备推送 WiFi：「" + ssid + "」密码长度 " + pass.length());
        write("WIFI=" + ssid + "|" + pass);
    }

    // ===== 我的作业 / 我的计划 =====

    private void onPickPlanClicked(View v) { pickPlan(); }

    /**
     * An exception while reading the token is treated like an empty token, and the plans request
     * is not sent.
     */
    private void pickPlan() {
        String tok = "";
        try { tok = UserManager.getInstance(this).getToken(); } catch (Throwable t) {}
        if (tok == null || tok.isEmpty()) {
            status("还没登录 ⇒ 登录后才能读到「我的作业」");
            Toast.makeText(this, "请先在「设置 → 登录」登录", Toast.LENGTH_SHORT).show();
            return;
        }
        status("正在读「我的作业 / 我的计划」…");
        ApiService.getInstance(this).getPlans(tok, new ApiService.ApiCallback() {
            // The API callbacks are posted to the main thread because the dialog and the status
            // view must be touched there.
            @Override public void onSuccess(JSONObject j) { ui.post(new Runnable() { public void run() { showPlanDialog(j); } }); }
            @Override public void onError(final String m) { ui.post(new Runnable() { public void run() { status("读作业失败：" + m + "（网络/登录？）"); } }); }
        });
    }

    /**
     * Expects a "plans" array in the response; a missing or empty array ends with a status message
     * and no dialog.
     */
    private void showPlanDialog(JSONObject j) {
        JSONArray found = null;
        try { found = j.getJSONArray("plans"); } catch (Throwable t) {}
        final JSONArray list = found;
        if (list == null || list.length() == 0) { status("没有作业/计划：先在 App 里建一个"); return; }

        String[] items = new String[list.length()];
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.optJSONObject(i);
            // A non-object entry keeps its slot, so the dialog indexes still line up with list;
            // tapping it does nothing.
            if (p == null) { items[i] = "（空）"; continue; }
            String src = p.optString("source", "");
            // The prefix is chosen only by whether source equals "assignment"; any other value,
            // including a missing one, gets the second prefix.
            String tag = "assignment".equals(src) ? "\ud83d\udc68\u200d\ud83c\udfeb " : "\ud83e\uddcd ";
            items[i] = tag + p.optString("song_name", "（无曲名）")
                    + " ｜ " + p.optInt("bpm", 0) + "BPM"
                    + " ｜ 小节 " + p.optString("measure_range", "全曲");
        }
        new AlertDialog.Builder(this)
                .setTitle("选一条发给盒子")
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        JSONObject p = list.optJSONObject(which);
                        if (p == null) return;
                        // Only fills the task box; nothing is sent until the user presses the send
                        // button, and the text can still be edited.
                        u76d2u5b50u8054u52a8Activity.this.etTask.setText(buildTaskJson(p));
                        status("已填好：" + p.optString("song_name", "") + "（可再手改）");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** 把一条 plan 变成发给盒子的作业 JSON（camelCase + taskId） */
    private String buildTaskJson(JSONObject p) {
        // Out-of-range values fall back to defaults; for example, a missing bpm reads as 0 and
        // becomes 80, while 120 is kept.
        JSONObject tt = p;
        String song = tt.optString("song_name", "练习曲");
        int bpm = tt.optInt("bpm", 0);
        if (bpm < 40 || bpm > 208) bpm = 80;
        int bpmCap = bpm;
        // 拍号：用 beats_per_measure 补 (x)/4
        int bpm2 = tt.optInt("beats_per_measure", 0);
        // Beats per measure are kept from 2 to 12, otherwise 4, and the denominator is always 4;
        // for example, 3 gives "3/4".
        if (bpm2 < 2 || bpm2 > 12) bpm2 = 4;
        String ts = bpm2 + "/4";
        // measure_range 形如 "3-6"；起始小节解析失败就不再读结束小节
        String mr = tt.optString("measure_range", "");
        int from = 1, to = 0;
        // Traces: "3-6" gives from 3, to 6; "3-" has no second part, so to stays 0 and becomes 3;
        // "x-6" keeps from at 1 and skips to, so it becomes 1–1; a range with no dash also ends as
        // 1–1.
        if (mr != null && mr.contains("-")) {
            String[] parts = mr.split("-");
            boolean fromOk = true;
            try { from = Integer.parseInt(parts[0].trim()); } catch (Throwable t) { fromOk = false; }
            if (fromOk) {
                try { to = Integer.parseInt(parts[1].trim()); } catch (Throwable t) { }
            }
        }
        // demo 留空
        String demo = "";
        // taskId：随机十六进制 + 日期
        String taskId = "tsk-" + Integer.toHexString(new java.util.Random().nextInt(0xffff))
                + "-" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new java.util.Date());

        // Built by hand: only song goes through JSONObject.quote, and the other values are numbers
        // or fixed-format strings that need no escaping.
        return "{"
                + "\"taskId\":" + "\"" + taskId + "\","
                + "\"song\":" + JSONObject.quote(song) + ","
                + "\"bpm\":" + bpmCap + ","
                + "\"timesig\":\"" + ts + "\","
                + "\"from\":" + from + ","
                + "\"to\":" + (to > 0 ? to : from) + ","
                + "\"repeat\":false,"
                + "\"demo\":\"" + demo + "\""
                + "}";
    }

    /**
     * The only check is a leading "{"; the whole "TASK=" + json command must still fit in one
     * write, or write() refuses it with a size warning.
     */
    private void sendTask() {
        String json = et(etTask);
        if (!json.startsWith("{")) {
            Toast.makeText(this, "作业内容要以 { 开头（契约 JSON）", Toast.LENGTH_SHORT).show();
            return;
        }
        status("准备推作业（" + json.length() + " 字节）");
        write("TASK=" + json);
    }

    /**
     * Unlike write(), the token is sent in several chunks, so a token longer than one MTU can
     * still reach the box; only the first chunk carries the TOKEN= prefix.
     */
    private void bindBoxAccount() {
        if (gatt == null || cmdChar == null) { status("还没连上盒子"); return; }
        String tok = "";
        try { tok = UserManager.getInstance(this).getToken(); } catch (Throwable t) {}
        if (tok == null || tok.isEmpty()) {
            status("还没登录：先登录再绑定");
            return;
        }
        status("准备把账号绑定到盒子（令牌长度 " + tok.length() + "）");
        if (正在发送) { status("上一批还在发，等它发完再点"); return; }
        // 借用 发送队列 把命令"TOKEN=令牌"切成不拆开 UTF-8 字符的块发出去
        发送队列.clear();
        Charset utf8 = Charset.forName("UTF-8");
        byte[] bs = ("TOKEN=" + tok).getBytes(utf8);
        // Example: with the default MTU, cap is 20; a 50-character ASCII token gives 56 bytes and
        // chunks of 20, 20 and 16.
        int cap = Math.max(20, mtu - 3);
        if (cap < 8) cap = 8;
        for (int i = 0; i < bs.length; ) {
            int n = Math.min(cap, bs.length - i);
            while (n > 1 && i + n < bs.length && (bs[i + n] & 0xC0) == 0x80) n--;
            byte[] chunk = new byte[n];
            System.arraycopy(bs, i, chunk, 0, n);
            发送队列.add(chunk);
            i += n;
        }
        // 总块 counts all token chunks, but these chunks normally fail the SCORE: test in 发下一块, so
        // 已发块 does not move.
        总块 = 发送队列.size();
        已发块 = 0;
        status("绑定令牌：共 " + 总块 + " 块");
        发下一块();
    }

    /**
     * The song comes from the task JSON and gets ".txt" appended unless it already ends with it;
     * for example, 小星星 becomes 小星星.txt.
     */
    private void sendScore() {
        if (gatt == null || cmdChar == null) { status("还没连上盒子"); return; }
        String song = 猜曲名();
        if (song.isEmpty()) { Toast.makeText(this, "先在作业里选一条（或手填 song）", Toast.LENGTH_SHORT).show(); return; }
        final String piece = song.endsWith(".txt") ? song : song + ".txt";
        status("正在从服务器取谱库原文：" + piece);
        // The HTTP request runs on a new thread because Android forbids network I/O on the main
        // thread.
        new Thread(new Runnable() { public void run() { fetchScoreText(piece, song); } }).start();
    }

    // ================= 串口节流发送（分块＋等写入回执）=================

    /**
     * 发一条命令：用 UTF-8 编码（中文需要），超过协商后的 MTU 就报错提醒
     */
    private void write(String s) {
        // Sends one command in a single write; it does not use the queue or set 正在发送, but it
        // refuses to start while a queued batch is still running.
        if (gatt == null || cmdChar == null) { status("还没连上盒子"); return; }
        byte[] bs = s.getBytes(Charset.forName("UTF-8"));
        // Example: with the default MTU of 23, the limit is 20 bytes, so "TOKENCLEAR" (10 bytes)
        // fits, while a Chinese character alone takes 3 bytes.
        int limit = Math.max(20, mtu - 3);   // ATT 头占 3 字节
        if (bs.length > limit) {
            status("⚠ 这条命令 " + bs.length + " 字节，超过一次能发的 " + limit
                    + " 字节。盒子的 MTU 没协商上去 ⇒ 请把盒子靠近手机再连一次（或缩短作业内容）");
            return;
        }
        if (正在发送) { status("上一批还在发，等它发完再点"); return; }
        try {
            // The default write type asks the box for a response, and that response fires
            // onCharacteristicWrite, which the chunk pacing depends on.
            cmdChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            cmdChar.setValue(bs);
            boolean ok = gatt.writeCharacteristic(cmdChar);
            status(ok ? "已提交写入，等盒子回执…" : "写入被系统拒绝（重连一次再试）");
        } catch (Throwable t) { status("写入异常：" + t); }
    }

    /** 从发送队列取下一块写出去（谱面和绑定令牌都走这里） */
    private void 发下一块() {
        // An empty queue ends the batch here; this is also how 处理写入结果 finishes after the last
        // chunk.
        if (发送队列.isEmpty()) { 正在发送 = false; return; }
        byte[] chunk = 发送队列.poll();
        try {
            cmdChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            cmdChar.setValue(chunk);
            // The flag is set before the write is submitted, so a tap during this call is refused;
            // a rejected write clears it, and the rest of the queue waits for the next batch,
            // which clears the queue first.
            正在发送 = true;
            boolean ok = gatt.writeCharacteristic(cmdChar);
            if (!ok) { status("写入被系统拒绝（重连再试）"); 正在发送 = false; return; }
            // 只有「SCORE:」谱面块计进度；SCORE_BEGIN/END 不算块
            if (chunk.length > 6 && chunk[0] == 'S' && chunk[5] == ':') {
                已发块++;
                if (tvSheetState != null) tvSheetState.setText("谱面：发送中 " + 已发块 + "/" + 总块);
            }
        } catch (Throwable t) { status("写入异常：" + t); 正在发送 = false; }
    }


    // ================= 作业内容 =================

    /** 默认作业示例（可以换成老师布置的 JSON） */
    private String defaultTaskJson() {
        // Produces a fixed sample task with a fresh id in the same format as buildTaskJson, so the
        // task box is never empty on first open.
        String today = new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
        String id = "tsk-" + Integer.toHexString(new java.util.Random().nextInt(0xffff)) + "-" + today;
        return "{\"taskId\":\"" + id + "\",\"song\":\"小星星\",\"bpm\":80,\"timesig\":\"2/4\","
                + "\"from\":1,\"to\":4,\"repeat\":false,"
                + "\"demo\":\"\"}";
    }

    // ================= 工具 =================

    private String 猜曲名() {
        // Invalid JSON or a missing "song" gives an empty string, which sendScore rejects with a
        // toast.
        try {
            JSONObject j = new JSONObject(etTask.getText().toString());
            return j.optString("song", "");
        } catch (Throwable t) { return ""; }
    }

    /**
     * Uses the MAC address when the name is null or cannot be read.
     */
    private String safeName(BluetoothDevice d) { try { String n = d.getName(); return n == null ? d.getAddress() : n; } catch (Throwable t) { return d.getAddress(); } }

    private View section(String t) { TextView tv = new TextView(this); tv.setText(t); tv.setTextSize(15); tv.setPadding(0, dp(18), 0, dp(6)); return tv; }

    /**
     * A null text is read as an empty string, and surrounding whitespace is trimmed.
     */
    private String et(EditText e) { return e.getText() == null ? "" : e.getText().toString().trim(); }

    /**
     * Each status line is also added to the log, so the log keeps the full history of status
     * messages.
     */
    private void status(String s) {
        if (tvStatus != null) tvStatus.setText("状态：" + s);
        log(s);
    }

    private void log(String s) { logBuf.append(s).append('\n'); if (tvLog != null) tvLog.setText(logBuf.toString()); }

    /**
     * Converts dp to pixels and rounds; for example, 16 dp at density 2.75 is 44 px.
     */
    private int dp(int d) { return Math.round(getResources().getDisplayMetrics().density * d); }

    // ================= 回执 & 写入结果 =================

    /**
     * 接收盒子的结构化回执：{"t":"ver"/"sheet"/"score"/"scoreplay","ok":1,...}
     */
    private void 处理回执(String js) {
        // The raw reply is logged before parsing, so replies that are not JSON, or have an unknown
        // "t", still appear in the log.
        if (js == null || js.isEmpty()) return;
        log("← 盒子：" + js);
        try {
            org.json.JSONObject o = new org.json.JSONObject(js);
            String t = o.optString("t", "");
            if ("scoreplay".equals(t)) {
                // A score of −1 means the field is missing, and nothing is shown; for example,
                // score 85, right 17, wrong 2, miss 1 gives a line with those counts, plus the
                // first bad bar only when it is above 0.
                int sc = o.optInt("score", -1);
                if (sc >= 0) {
                    String s = "谱面判定：" + sc + " 分 ｜ 对 " + o.optInt("right",0)
                            + " / 错 " + o.optInt("wrong",0) + " / 漏 " + o.optInt("miss",0)
                            + " / 多 " + o.optInt("extra",0)
                            + (o.optInt("firstBadBar",0)>0?(" ｜ 从第 "+o.optInt("firstBadBar")+" 小节开始对不上"):"");
                    status(s);
                    if (tvSheetState!=null) tvSheetState.setText("谱面练回执："+s);
                }
            } else if ("score".equals(t)) {
                // Only ok equal to 1 counts as success; a missing ok reads as 0 and is reported as
                // a failure.
                String s = o.optInt("ok",0)==1 ? ("谱面已收进盒子：" + o.optInt("bars",0) + " 小节") : "谱面接收失败";
                status(s);
            } else if ("sheet".equals(t)) {
                String s = o.optInt("ok",0)==1 ? "简谱已收进盒子" : "简谱接收失败";
                status(s);
            } else if ("ver".equals(t)) {
                log("盒子固件：" + o.optString("fw", "?"));
            }
        } catch (Throwable ignore) {}
    }

    /** 一块写完：成功就发下一块，全部发完提示；失败清空队列 */
    private void 处理写入结果(int status) {
        // The int parameter named status does not block the status(...) calls, because Java
        // resolves method calls and variables separately.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            status("发送失败（码 " + status + "）");
            // Any failed write ends the whole batch; the remaining chunks are dropped, and the box
            // only gets the part already sent.
            正在发送 = false; 发送队列.clear(); return;
        }
        if (!发送队列.isEmpty()) {
            发下一块();                 // 继续推下一块
        } else {
            // Also runs after single write() commands, so the sheet label shows "all sent" even
            // after a WiFi or task command.
            正在发送 = false;
            status("已发到盒子 ✓");
            if (tvSheetState != null) tvSheetState.setText("谱面：已全部发送，等盒子回执");
        }
    }

    // ================= Build UI =================

    private View buildUI() {
        // Assigns every view field that status(), the scanner and the senders use, so it must run
        // before any of them.
        ScrollView sv = new ScrollView(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(18), dp(16), dp(28));
        sv.addView(root);

        TextView title = new TextView(this);
        title.setText("连接盒子");
        title.setTextSize(22);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        tvStatus = new TextView(this);
        tvStatus.setTextSize(13);
        tvStatus.setPadding(0, dp(8), 0, dp(8));
        tvStatus.setText("状态：还没开始。先点「搜索盒子」");
        root.addView(tvStatus);

        btnScan = new Button(this);
        btnScan.setText("① 搜索盒子（约 8 秒）");
        btnScan.setOnClickListener(this::onScanClicked);
        root.addView(btnScan);

        llDevices = new LinearLayout(this);
        llDevices.setOrientation(LinearLayout.VERTICAL);
        root.addView(llDevices);

        root.addView(section("② 给盒子配网（让它连上你家 WiFi）"));
        etSsid = new EditText(this);
        etSsid.setHint("WiFi 名称（默认填手机当前连的那个）");
        etSsid.setSingleLine(true);
        // 默认填手机当前连着的 WiFi
        try {
            // The application context is used to get the WiFi service; the SSID comes wrapped in
            // quotes, and without location permission it comes back as "<unknown ssid>", which is
            // skipped.
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = (wm == null) ? null : wm.getConnectionInfo();
            if (info != null && info.getSSID() != null) {
                String cur = info.getSSID().replace("\"", "");
                if (!cur.isEmpty() && !"<unknown ssid>".equals(cur)) etSsid.setText(cur);
            }
        } catch (Throwable t) {}
        root.addView(etSsid);

        etPass = new EditText(this);
        etPass.setHint("WiFi 密码");
        etPass.setSingleLine(true);
        etPass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        root.addView(etPass);

        btnSendWifi = new Button(this);
        btnSendWifi.setText("③ 把 WiFi 推给盒子（盒子会重启）");
        btnSendWifi.setOnClickListener(this::onSendWifiClicked);
        root.addView(btnSendWifi);

        root.addView(section("④ 发作业给盒子（老师布置的这条）"));
        Button btnPick = new Button(this);
        btnPick.setText("先从「我的作业 / 我的计划」里挑一条（自动填好）");
        btnPick.setOnClickListener(this::onPickPlanClicked);
        root.addView(btnPick);

        TextView taskHint = new TextView(this);
        taskHint.setTextSize(12);
        taskHint.setText("下面就是发给盒子的原文（契约 BoxTask §2）。曲名/BPM/小节范围可以手改；盒子收到会屏显确认并按这个 BPM 练。");
        root.addView(taskHint);

        etTask = new EditText(this);
        etTask.setTextSize(12);
        etTask.setMinLines(5);
        etTask.setMaxLines(12);
        etTask.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        // The task box starts with the sample task, so sending works even before a plan is picked.
        etTask.setText(defaultTaskJson());
        root.addView(etTask);

        btnSendTask = new Button(this);
        btnSendTask.setText("⑤ 发给盒子");
        btnSendTask.setOnClickListener(this::onSendTaskClicked);
        root.addView(btnSendTask);

        root.addView(section("⑥ 把这首的谱面推给盒子"));
        TextView scoreHint = new TextView(this);
        scoreHint.setTextSize(12);
        scoreHint.setText("从服务器取**谱库原文**（与判分用的同一份），分块推进盒子 /SCORE/ 目录。曲名取上面作业里的 song。");
        root.addView(scoreHint);

        tvSheetState = new TextView(this);
        tvSheetState.setTextSize(12);
        tvSheetState.setText("谱面：还没推");
        root.addView(tvSheetState);

        Button btnBind = new Button(this);
        btnBind.setText("⑦ 让盒子以后自己取（绑定本机账号，只需一次）");
        btnBind.setOnClickListener(this::onBindClicked);
        root.addView(btnBind);

        Button btnUnbind = new Button(this);
        btnUnbind.setText("⑧ 解除盒子绑定（清掉盒子里的账号令牌）");
        btnUnbind.setOnClickListener(this::onUnbindClicked);
        root.addView(btnUnbind);

        Button btnPushSheet = new Button(this);
        btnPushSheet.setText("⑥ 推谱面给盒子");
        btnPushSheet.setOnClickListener(this::onSendScoreClicked);
        root.addView(btnPushSheet);

        root.addView(section("过程日志（出问题就把这段念给我）"));
        tvLog = new TextView(this);
        tvLog.setTextSize(11);
        tvLog.setText("");
        root.addView(tvLog);

        // The WiFi and task buttons stay disabled until onServicesDiscovered finds the command
        // characteristic.
        setButtonsEnabled(false);
        return sv;
    }

    // ================= 点击回调 =================

    private void onSendWifiClicked(View v) { sendWifi(); }
    /**
     * These adapters give buildUI a View-taking signature for its method-reference click
     * listeners.
     */
    private void onSendTaskClicked(View v) { sendTask(); }
    private void onBindClicked(View v) { bindBoxAccount(); }
    private void onUnbindClicked(View v) { unbindBox(); }
    private void onSendScoreClicked(View v) { sendScore(); }

    /**
     * 按谱库原文名（曲名 + .txt）从服务器取原文（与判分用的同一份），取到后分块送进盒子。
     */
    private void fetchScoreText(final String piece, final String song) {
        // Runs on a background thread; a null server URL, a failed request or bad JSON all end up
        // in err instead of throwing.
        String text = null; String err = null;
        try {
            UserManager um = UserManager.getInstance(this);
            String base = um.getServerUrl();
            while (base.endsWith("/")) base = base.substring(0, base.length()-1);
            String tok = um.getToken();
            // The token and the sheet name are URL-encoded, so Chinese song names and reserved
            // characters survive the query string.
            String url = base + "/engine2/api/audio/v2_score_text?token=" + java.net.URLEncoder.encode(tok, "UTF-8")
                    + "&score=" + java.net.URLEncoder.encode(piece, "UTF-8");
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            c.setConnectTimeout(8000); c.setReadTimeout(15000);
            java.io.BufferedReader br = new java.io.BufferedReader(new java.io.InputStreamReader(c.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder(); String ln;
            while ((ln = br.readLine()) != null) sb.append(ln).append('\n');
            br.close();
            org.json.JSONObject j = new org.json.JSONObject(sb.toString());
            text = j.optString("文本", "");
        } catch (Throwable e) { err = String.valueOf(e); }
        final String fText = text; final String fErr = err;
        // The result is posted back to the main thread because enqueueScore changes the queue and
        // the views.
        ui.post(new Runnable() { public void run() {
            if (fErr != null || fText == null || fText.isEmpty()) { status("取谱库失败：" + (fErr==null?"返回为空（服务器有 "+piece+" 吗）":fErr)); return; }
            enqueueScore(song, fText);
        } });
    }

    /** 把谱面原文送进盒子（SCORE_BEGIN → 分块 → SCORE_END）。块格式「SCORE:」+原文字节 */
    private void enqueueScore(String song, String fullText) {
        Charset utf8 = Charset.forName("UTF-8");
        byte[] sb = fullText.getBytes(utf8);
        if (正在发送) { status("上一批还在发，等它发完再点"); return; }
        // Every chunk gives 6 bytes to the "SCORE:" prefix; for example, with an MTU of 23, cap is
        // 20, leaving 14 text bytes and 20-byte chunks.
        int cap = Math.max(20, mtu - 3); cap = Math.max(8, cap - 6);
        发送队列.clear();
        // The queue holds SCORE_BEGIN first, then the data chunks, then SCORE_END with the total
        // text byte count, which the box can check against what it received.
        发送队列.add(("SCORE_BEGIN=" + song).getBytes(utf8));
        for (int i = 0; i < sb.length; ) {
            int n = Math.min(cap, sb.length - i);
            while (n > 1 && i + n < sb.length && (sb[i + n] & 0xC0) == 0x80) n--;
            byte[] chunk = new byte[6 + n];
            chunk[0]='S'; chunk[1]='C'; chunk[2]='O'; chunk[3]='R'; chunk[4]='E'; chunk[5]=':';
            System.arraycopy(sb, i, chunk, 6, n);
            发送队列.add(chunk); i += n;
        }
        发送队列.add(("SCORE_END=" + sb.length).getBytes(utf8));
        // BEGIN and END are left out of 总块, so it matches the chunks that 发下一块 counts.
        总块 = 发送队列.size() - 2; 已发块 = 0;
        status("准备推送谱面「" + song + "」：" + sb.length + " 字节 / " + 总块 + " 块");
        if (tvSheetState != null) tvSheetState.setText("谱面：发送中 0/" + 总块);
        发下一块();
    }

    /**
     * Clearing the token needs a confirmation; TOKENCLEAR is short enough to go as a single write.
     */
    private void unbindBox() {
        if (gatt == null || cmdChar == null) { status("还没连上盒子"); return; }
        new AlertDialog.Builder(this)
                .setTitle("解除盒子绑定？")
                .setMessage("盒子会清掉存在里面的账号令牌，之后就不能自己拉作业与谱面了。\n（盒子丢了或要送修，请先点这个）")
                .setPositiveButton("解除", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int w) { write("TOKENCLEAR"); }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
