/*
 * Connects to a paired Bluetooth device through BluetoothDataReceiver and shows what it sends. The
 * scan button lists bonded devices as buttons, starts discovery and posts a 12-second timeout that
 * re-enables the button. Tapping a device connects on a worker thread, and the result is posted
 * back to the main-thread handler. ConnectCallback turns each receiver event into a handler post,
 * so views change only on the main thread. Metronome commands go through the receiver only while
 * it reports a connection, and onDestroy clears pending posts, cancels discovery and disconnects.
 */
package com.alsanex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alsanex.hardware.BluetoothDataReceiver;

/**
 * 蓝牙连接：用经典蓝牙（SPP）连上练伴盒子，收它发来的节拍、状态和模式，
 * 也能让盒子的节拍器开、停、改速度。
 */
public class BluetoothConnectActivity extends AppCompatActivity {

    /**
     * Scan duration in milliseconds before onScanTimeout cancels discovery.
     */
    private static final long SCAN_MS = 12000;

    /**
     * Main-looper handler that carries every UI change from the connect thread and from receiver
     * callbacks. It also holds the scan timeout that onDestroy removes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothDataReceiver receiver = new BluetoothDataReceiver();
    private TextView tvStatus, tvData;
    private LinearLayout deviceList;
    private Button btnScan;
    /**
     * Local tempo: it starts at 90, follows the device's beat pulses and is adjusted by the slower
     * and faster buttons.
     */
    private int bpm = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_connect);
        LinearLayout root = Page.column(this);
        Page.label(root, getString(R.string.bluetooth_title), 22);
        tvStatus = Page.label(root, getString(R.string.bluetooth_disconnected), 15);
        btnScan = Page.button(root, getString(R.string.bluetooth_scan), v -> onViewClick(this, v));
        deviceList = new LinearLayout(this);
        deviceList.setOrientation(LinearLayout.VERTICAL);
        root.addView(deviceList);
        LinearLayout commands = new LinearLayout(this);
        String[][] buttons = {{"start", "开节拍器"}, {"stop", "停"}, {"slower", "慢 5"}, {"faster", "快 5"}};
        // Each lambda captures its own row, so b[0] is the command key and b[1] the label.
        for (String[] b : buttons) Page.button(commands, b[1], v -> onCommandButtonClick(this, b[0], v));
        root.addView(commands);
        tvData = Page.label(root, "", 14);
        Page.button(root, "返回", v -> onBackButtonClick(this, v));
        ((FrameLayout) ((FrameLayout) findViewById(android.R.id.content)).getChildAt(0)).addView(root);
        // The listener is set before any connect, so no event from the receiver is missed.
        receiver.setDataListener(new ConnectCallback(this));
    }

    @Override
    protected void onDestroy() {
        // Pending posts are removed first, so a late timeout or data post cannot touch views after
        // destruction.
        handler.removeCallbacksAndMessages(null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.cancelDiscovery();
        receiver.disconnect();
        super.onDestroy();
    }

    /** 扫描：列出已配对的盒子，并开始搜附近的；超时后收尾 */
    public static void onViewClick(BluetoothConnectActivity a, View v) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            a.tvStatus.setText("请先打开手机蓝牙");
            return;
        }
        a.tvStatus.setText(R.string.bluetooth_scanning);
        a.btnScan.setEnabled(false);
        a.deviceList.removeAllViews();
        // Only bonded devices are listed, each as a button. A device without a name shows its
        // address.
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            String name = device.getName() == null ? device.getAddress() : device.getName();
            Page.button(a.deviceList, name, x -> a.connect(device, name));
        }
        adapter.startDiscovery();
        // The scan button stays disabled until this timeout fires, which keeps one timeout pending
        // per scan.
        a.handler.postDelayed(() -> onScanTimeout(a), SCAN_MS);
    }

    public static void onScanTimeout(BluetoothConnectActivity a) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) adapter.cancelDiscovery();
        a.btnScan.setEnabled(true);
        if (!a.receiver.isConnected()) {
            // When still unconnected, the hint depends on whether any bonded device was listed.
            a.tvStatus.setText(a.deviceList.getChildCount() == 0 ? "没找到盒子：先在系统蓝牙里配对练伴盒子" : "点一个设备连接");
        }
    }

    private void connect(BluetoothDevice device, String name) {
        tvStatus.setText(R.string.bluetooth_connecting);
        // The blocking connect runs off the main thread. Success posts BluetoothConnectRunnable,
        // and failure posts the disconnected status through showResult with 0.
        new Thread(() -> {
            boolean ok = receiver.connect(device);
            handler.post(ok ? new BluetoothConnectRunnable(this, name, 0) : () -> ConnectCallback.showResult(new ConnectCallback(this), 0));
        }).start();
    }

    public static void showConnectedStatus(BluetoothConnectActivity a, String name) {
        a.tvStatus.setText(a.getString(R.string.bluetooth_connected) + "：" + name);
    }

    /** 盒子发来的一条数据，最新的在最上面 */
    public static void showData(BluetoothConnectActivity a, String line) {
        CharSequence old = a.tvData.getText();
        // New lines are prepended, so the newest line is at the top.
        a.tvData.setText(old.length() == 0 ? line : line + "\n" + old);
    }

    /** 节拍器指令：开、停、慢 5、快 5 */
    public static void onCommandButtonClick(BluetoothConnectActivity a, String command, View v) {
        if (!a.receiver.isConnected()) {
            a.tvStatus.setText("还没连上盒子");
            return;
        }
        switch (command) {
            case "start": a.receiver.startMetronome(); break;
            case "stop": a.receiver.stopMetronome(); break;
            default:
                // The tempo moves by 5 and is clamped to 30–240. For example, 238 + 5 gives 240
                // and 32 − 5 gives 30.
                a.bpm = Math.max(30, Math.min(240, a.bpm + ("faster".equals(command) ? 5 : -5)));
                a.receiver.setMetronomeBpm(a.bpm);
                showData(a, "速度设为 " + a.bpm);
        }
    }

    public static void onBackButtonClick(BluetoothConnectActivity a, View v) {
        a.finish();
    }

    /** 收盒子数据的监听：都回到主线程再改界面 */
    public static final class ConnectCallback implements BluetoothDataReceiver.DataListener {
        private final BluetoothConnectActivity activity;

        ConnectCallback(BluetoothConnectActivity activity) {
            this.activity = activity;
        }

        @Override public void onAudioData(short[] samples, int length) {
            activity.handler.post(new BluetoothConnectRunnable(activity, "音频 " + length + " 个采样", 1));
        }

        @Override public void onBeatPulse(int bpm, long timestamp) {
            // The tempo is written on the main thread, the same thread that reads it in
            // onCommandButtonClick.
            activity.handler.post(() -> activity.bpm = bpm);
            activity.handler.post(new BluetoothConnectRunnable(activity, "♩ 节拍 " + bpm + " BPM", 1));
        }

        @Override public void onStatusUpdate(int statusLevel, int autoCycleSeconds) {
            // Only the level is shown; the auto cycle seconds are not used.
            activity.handler.post(() -> showStatus(this, statusLevel));
        }

        @Override public void onModeChanged(int mode) {
            activity.handler.post(new BluetoothConnectRunnable(activity, "模式 " + mode, 1));
        }

        @Override public void onDisconnected() {
            activity.handler.post(() -> showResult(this, 0));
        }

        /** 连接没成或断开了 */
        public static void showResult(ConnectCallback c, int connected) {
            // Any nonzero value shows the connected text. Both callers pass 0, which shows
            // disconnected.
            c.activity.tvStatus.setText(connected != 0 ? c.activity.getString(R.string.bluetooth_connected) : c.activity.getString(R.string.bluetooth_disconnected));
        }

        public static void showStatus(ConnectCallback c, int level) {
            showData(c.activity, "状态 " + level);
        }
    }
}
