/*
 * Learns an offset between the hardware clock and System.currentTimeMillis from incoming hardware
 * beats, then uses it with the BPM-derived interval to place app timestamps on the beat grid. Only
 * a beat that arrives in the SYNCING state sets the offset outright and moves to SYNCED, so
 * startSync must come before the first beat; later beats smooth the offset. Accuracy,
 * time-to-next-beat and window checks all follow the same steps. Each maps app time to hardware
 * time, measures from the last hardware beat and reduces modulo the interval, returning a neutral
 * value until SYNCED.
 */
package com.alsanex.hardware;

/**
 * 硬件节拍同步器
 * 
 * 职责：
 * - 维护硬件时间与App时间之间的偏移
 * - 提供节拍准确度评分
 * 
 * 同步机制：
 * 1. 硬件节拍到达时携带硬件时间戳
 * 2. 与本地接收时间比较得到偏移
 * 3. 通过时间映射判断节拍位置
 */
public class BeatSynchronizer {

    /** 同步状态 */
    public enum SyncState {
        IDLE,    // 未开始
        SYNCING, // 正在同步
        SYNCED   // 已同步
    }

    /**
     * 节拍回调接口
     */
    public interface BeatCallback {
        /**
         * 节拍触发回调
         * @param hwTimestamp 硬件时间戳
         */
        void onBeat(long hwTimestamp);
        
        /**
         * 同步丢失回调
         */
        void onSyncLost();
    }

    // 节拍间隔（毫秒）
    private long beatInterval;
    
    // 同步状态
    private SyncState state = SyncState.IDLE;
    
    // 上次节拍时间（硬件时间戳）
    private long lastBeatTime;
    
    // 时间偏移量（硬件时间 - App时间）
    private long syncOffset = 0;
    
    // BPM
    private int bpm = 120;
    
    // 回调
    private BeatCallback callback;

    /**
     * 构造函数
     */
    public BeatSynchronizer() {
        // Computes the interval from the default 120 BPM, i.e. 500 ms, before any setBpm call.
        updateBeatInterval();
    }
    
    /**
     * 更新节拍间隔
     */
    private void updateBeatInterval() {
        // Integer division truncates: 90 BPM gives 666 ms.
        beatInterval = 60000 / bpm;
    }

    /**
     * 开始同步
     */
    public void startSync() {
        state = SyncState.SYNCING;
        // Clearing the offset lets the next beat set it directly rather than blend with an old
        // value.
        syncOffset = 0;
    }
    
    /**
     * 停止同步
     */
    public void stopSync() {
        state = SyncState.IDLE;
        // With the offset at 0, the time conversions become identity until the next beat.
        syncOffset = 0;
    }

    // ===== 硬件节拍处理 =====
    
    /**
     * 处理硬件节拍
     * @param hwTimestampMs 硬件时间戳（毫秒）
     */
    public void onHardwareBeat(long hwTimestampMs) {
        long appTime = System.currentTimeMillis();
        
        if (state == SyncState.SYNCING) {
            // 首次同步：建立初始偏移
            syncOffset = hwTimestampMs - appTime;
            state = SyncState.SYNCED;
        } else {
            // 平滑更新偏移（一阶低通滤波）
            long newOffset = hwTimestampMs - appTime;
            // Weights the old offset at 3/4 and the new one at 1/4: old 100 and new 140 give 110.
            // This branch also runs in the IDLE state, updating the offset without changing state.
            syncOffset = (syncOffset * 3 + newOffset) / 4;
        }
        
        // The grid is anchored at this hardware time; every later query measures from it.
        lastBeatTime = hwTimestampMs;
        
        if (callback != null) {
            // The callback runs on the caller's thread after the offset and anchor are updated.
            callback.onBeat(hwTimestampMs);
        }
    }

    // ===== 时间转换 =====
    
    /**
     * App时间戳转硬件时间戳
     * @param appTimeMs App时间（毫秒）
     * @return 硬件时间（毫秒）
     */
    public long appToHardwareTime(long appTimeMs) {
        return appTimeMs + syncOffset;
    }
    
    /**
     * 硬件时间戳转App时间戳
     * @param hwTimeMs 硬件时间（毫秒）
     * @return App时间（毫秒）
     */
    public long hardwareToAppTime(long hwTimeMs) {
        return hwTimeMs - syncOffset;
    }

    // ===== 节拍准确度评估 =====
    
    /**
     * 获取节拍准确度 (0-100分)
     * @param userBeatTime 待评估的时间（App时间戳）
     * @return 准确度分数，0为差，100为完美
     */
    public int getBeatAccuracy(long userBeatTime) {
        if (state != SyncState.SYNCED) return 0;
        
        // 转换到硬件时间
        long hwTime = appToHardwareTime(userBeatTime);
        
        // 计算距离最近节拍的时间差
        long timeSinceBeat = hwTime - lastBeatTime;
        
        // floorMod keeps the result in [0, interval) even for times before the last beat.
        long mod = Math.floorMod(timeSinceBeat, beatInterval);
        
        // 评分：时间差越小分数越高
        long deviation = Math.min(mod, beatInterval - mod); // 最近节拍的偏移
        // Falls linearly from 100 at a beat to 0 at the midpoint. With a 500 ms interval and 50 ms
        // off, the score is 100 - 50*100/250 = 80.
        int score = Math.max(0, Math.min(100, (int)(100 - deviation * 100 / (beatInterval / 2))));
        
        return score;
    }
    
    /**
     * 获取下一个节拍的距离（用于UI提示）
     * @return 毫秒数，未同步时返回 -1
     */
    public long getTimeToNextBeat() {
        if (state != SyncState.SYNCED) return -1;
        
        long hwTime = appToHardwareTime(System.currentTimeMillis());
        long elapsed = hwTime - lastBeatTime;
        long remainder = Math.floorMod(elapsed, beatInterval);
        // Lies in (0, interval]; exactly on a beat returns the full interval, not 0.
        return beatInterval - remainder;
    }
    
    /**
     * 判断当前是否为节拍触发窗口
     * @param appTime App时间
     * @param windowMs 窗口大小（毫秒）
     * @return 是否在节拍窗口内
     */
    public boolean isInBeatWindow(long appTime, int windowMs) {
        if (state != SyncState.SYNCED) return false;
        
        long hwTime = appToHardwareTime(appTime);
        long timeSinceBeat = hwTime - lastBeatTime;
        // The window extends on both sides of a beat. With a 500 ms interval and a 50 ms window,
        // mod 30 or 470 is inside, while 50 or 450 is outside.
        long mod = Math.floorMod(timeSinceBeat, beatInterval);
        
        // 检查是否距离最近节拍很近
        return mod < windowMs || mod > beatInterval - windowMs;
    }

    // ===== 配置 =====
    
    /**
     * 设置BPM
     */
    public void setBpm(int bpm) {
        this.bpm = bpm;
        // Only the interval changes; the offset and anchor beat are kept.
        updateBeatInterval();
    }
    
    /**
     * 设置回调
     */
    public void setCallback(BeatCallback callback) {
        this.callback = callback;
    }
    
    /**
     * 获取同步状态
     */
    public SyncState getState() {
        return state;
    }
    
    /**
     * 是否已同步
     */
    public boolean isSynced() {
        return state == SyncState.SYNCED;
    }
}
