/*
 * Presents a demo device search and WiFi setup screen that talks to no device. Searching disables
 * its button, then waits 1.5 seconds through a Handler. It then restores the button and reports
 * that no device was found. Starting setup only shows a notice and a toast. The isSearching flag
 * keeps searches from overlapping, and onDestroy clears the handler so a pending reset does not
 * run after the screen is gone.
 */
package com.alsanex;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * WiFi配网页面
 * 
 * 功能说明：
 * - 搜索附近的Pro设备
 * - 配置设备的WiFi连接
 * 
 * 注意：此页面为演示占位页面
 */
public class WifiSetupActivity extends AppCompatActivity {
    
    // UI组件
    private TextView tvDeviceList, tvWifiName, tvConfigStatus;
    private Button btnSearchDevice, btnStartConfig;
    
    // Handler用于延迟操作
    private Handler handler = new Handler();
    
    // 状态标记
    private boolean isSearching = false;         // 标记是否正在搜索
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setup);
        ThemeBar.apply(this);
        
        // ===== 初始化UI组件 =====
        tvDeviceList = findViewById(R.id.tvDeviceList);
        tvWifiName = findViewById(R.id.tvWifiName);
        tvConfigStatus = findViewById(R.id.tvConfigStatus);
        btnSearchDevice = findViewById(R.id.btnSearchDevice);
        btnStartConfig = findViewById(R.id.btnStartConfig);
        
        // ===== 返回按钮 =====
        findViewById(R.id.tvBack).setOnClickListener(new com.alsanex.WifiSetupClickListener(this, 0));
        
        // ===== 搜索设备按钮 =====
        btnSearchDevice.setOnClickListener(new com.alsanex.ActivityNavigationClickListener(this, 26));
        
        // ===== 开始配网按钮 =====
        btnStartConfig.setOnClickListener(new com.alsanex.WifiSetupClickListener(this, 1));
    }
    
    /** 搜索超时后复位按钮与说明 */
    public static void resetSearchResult(WifiSetupActivity activity) {
        // Run by the delayed task posted in searchDevice, and the only path that clears
        // isSearching.
        activity.finishSearchDemo();
    }
    
    /** 关闭页面 */
    public static void finishOnBack(WifiSetupActivity activity, View view) {
        activity.closePage(view);
    }
    
    /** 触发搜索设备 */
    public static void onSearchClick(WifiSetupActivity activity, View view) {
        activity.requestSearch(view);
    }
    
    /** 触发开始配网 */
    public static void onStartConfigClick(WifiSetupActivity activity, View view) {
        activity.requestStartConfig(view);
    }
    
    private void closePage(View v) {
        finish();
    }
    
    private void requestSearch(View v) {
        searchDevice();
    }
    
    private void finishSearchDemo() {
        isSearching = false;
        btnSearchDevice.setText("🔍 重新搜索");
        btnSearchDevice.setEnabled(true);
        tvDeviceList.setText("📡 未发现设备");
        tvConfigStatus.setText("⚠️ 演示模式：WiFi配网功能待硬件联调后开放，敬请期待");
        // The same colour that startConfig sets on the status text.
        tvConfigStatus.setTextColor(0xFFFFB74D);
    }
    
    private void requestStartConfig(View v) {
        startConfig();
    }
    
    /**
     * 搜索Pro设备（演示实现）
     */
    private void searchDevice() {
        // Ignores repeat presses while a search is pending; without this check, each extra press
        // would post another delayed reset.
        if (isSearching) return;
        isSearching = true;
        
        btnSearchDevice.setText("搜索中...");
        // Stays disabled until finishSearchDemo re-enables it, so the button itself also blocks
        // repeat clicks.
        btnSearchDevice.setEnabled(false);
        tvDeviceList.setText("⏳ 正在搜索附近Pro设备...");
        tvConfigStatus.setText("");
        
        // 演示延迟
        handler.postDelayed(() -> resetSearchResult(this), 1500);
    }
    
    /**
     * 执行配网（演示实现）
     */
    private void startConfig() {
        // Does not depend on a search having run; it only updates the status text and shows a long
        // toast.
        tvConfigStatus.setText("⚠️ 演示模式：配网功能待硬件联调，当前不会真实配网");
        tvConfigStatus.setTextColor(0xFFFFB74D);
        Toast.makeText(this, "WiFi配网功能开发中，请关注后续版本", Toast.LENGTH_LONG).show();
    }
    
    // ========== 生命周期 ==========
    
    @Override public void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, including the 1500 ms reset,
        // which would otherwise touch views of a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }
}
