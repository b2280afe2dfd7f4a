/*
 * Opens an RFCOMM socket to a device under the SPP service UUID and reads its byte stream on a
 * background thread. It cuts the stream into packets by a type byte and a length byte, then
 * decodes beat, audio, status and mode packets. Beat, audio, status and disconnect callbacks are
 * posted to the main looper, while mode changes reach the listener directly on the reader thread.
 * Clearing isConnected, as disconnect does, ends the read loop, and after the loop ends it posts
 * onDisconnected. sendCommand writes raw bytes on the caller's thread.
 */
package com.alsanex.hardware;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * 蓝牙数据接收器
 * 接收设备通过蓝牙 SPP 发送的音频数据和控制指令
 *
 * 数据包格式 (设备 → Android):
 * [类型:1字节] [数据长度:1字节] [数据...]
 * 类型: 0x01=节拍脉冲, 0x02=音频数据, 0x03=状态, 0x04=模式
 */
public class BluetoothDataReceiver {

    private static final String TAG = "BluetoothDataReceiver";

    /** 蓝牙 Serial Port Profile UUID（蓝牙标准给 SPP 的服务号） */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 数据包类型
    private static final byte PACKET_TYPE_BEAT = 0x01;
    private static final byte PACKET_TYPE_AUDIO = 0x02;
    private static final byte PACKET_TYPE_STATUS = 0x03;
    private static final byte PACKET_TYPE_MODE = 0x04;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothSocket bluetoothSocket;
    private InputStream inputStream;
    /**
     * Bound to the main looper, so posted callbacks run on the UI thread.
     */
    private Handler mainHandler;

    // 监听器
    private DataListener dataListener;
    
    // 连接状态
    private boolean isConnected = false;

    private long lastBeatTime = 0;
    /**
     * Overwritten by each beat packet and read by getCurrentBpm.
     */
    private double currentBpm = 120.0;

    /**
     * 数据监听器接口
     */
    public interface DataListener {
        void onAudioData(short[] samples, int length);
        void onBeatPulse(int bpm, long timestamp);
        void onStatusUpdate(int statusLevel, int autoCycleSeconds);
        void onModeChanged(int mode);
        void onDisconnected();
    }

    public BluetoothDataReceiver() {
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 连接到设备
     */
    public boolean connect(BluetoothDevice device) {
        if (device == null) return false;

        try {
            bluetoothSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks the calling thread until the connection succeeds or fails.
            bluetoothSocket.connect();
            inputStream = bluetoothSocket.getInputStream();
            // Set before the reader starts, because the read loop exits at once while it is false.
            isConnected = true;
            
            // 启动读取线程
            startReceiving();
            
            Log.d(TAG, "Connected to: " + device.getName());
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Connection failed: " + e.getMessage());
            // Releases any half-opened stream or socket; no reader thread exists yet, so no
            // disconnect callback follows.
            disconnect();
            return false;
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // The flag is cleared first so the read loop stops; closing the socket makes a blocked
        // read fail, which also ends it.
        isConnected = false;
        
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
            if (bluetoothSocket != null) {
                bluetoothSocket.close();
                bluetoothSocket = null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Disconnect error: " + e.getMessage());
        }
    }

    /**
     * 开始接收数据
     */
    private void startReceiving() {
        // Each successful connect starts its own reader thread.
        new Thread(this::runReadLoop).start();
    }

    /**
     * 数据读取循环
     */
    private void runReadLoop() {
        // The largest packet is 2 + 255 = 257 bytes, so one whole packet always fits.
        byte[] buffer = new byte[1024];
        int filled = 0;
        
        while (isConnected) {
            try {
                // Read through a local copy because disconnect may null the field from another
                // thread.
                InputStream stream = inputStream;
                if (stream != null) {
                    // New bytes go after any partial packet already held.
                    int bytesRead = stream.read(buffer, filled, buffer.length - filled);
                    if (bytesRead > 0) {
                        filled += bytesRead;
                        // 按长度字节切包：一次读到的几个包逐个处理，不完整的包留到下次读
                        int size;
                        // The header sits at buffer[0..1], and a packet is 2 plus the unsigned
                        // length byte. For example, bytes 01 04 make a 6-byte packet. The loop
                        // repeats while a whole packet is buffered.
                        while (filled >= 2 && filled >= (size = 2 + (buffer[1] & 0xFF))) {
                            // Each decoder gets its own array of exactly one packet.
                            processData(Arrays.copyOf(buffer, size), size);
                            filled -= size;
                            // Moves leftover bytes to the front so the next header is at index 0.
                            System.arraycopy(buffer, size, buffer, 0, filled);
                        }
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "Read error: " + e.getMessage());
                // Leaving the loop leads to the posted onDisconnected below.
                break;
            }
        }
        
        // 连接断开
        mainHandler.post(() -> notifyDisconnected());
    }

    /**
     * 处理接收到的数据
     */
    private void processData(byte[] data, int length) {
        // The reader never passes fewer than 2 bytes; this guards other callers.
        if (length < 2) return;

        byte packetType = data[0];

        switch (packetType) {
            case PACKET_TYPE_AUDIO:
                processAudioPacket(data, length);
                break;
            case PACKET_TYPE_BEAT:
                processBeatPacket(data);
                break;
            case PACKET_TYPE_STATUS:
                processStatusPacket(data);
                break;
            case PACKET_TYPE_MODE:
                // The mode byte widens with sign, so values above 0x7F arrive negative.
                if (data.length > 2 && dataListener != null) {
                    dataListener.onModeChanged(data[2]);
                }
                break;
            // Unknown packet types are dropped silently.
            default:
                break;
        }
    }

    private void processAudioPacket(byte[] data, int length) {
        // 跳过 2 字节包头，其后每个采样为大端 16 位（高字节在前）
        int sampleCount = (length - 2) / 2;
        short[] samples = new short[sampleCount];

        for (int i = 0; i < sampleCount; i++) {
            int highByte = data[2 + i * 2] & 0xFF;
            int lowByte = data[3 + i * 2] & 0xFF;
            // 0x12 0x34 gives 0x1234; 0xFF 0xFE gives -2 after the short cast.
            samples[i] = (short) ((highByte << 8) | lowByte);
        }

        final short[] transferredSamples = samples;
        // A fresh array is allocated per packet, so the reader never reuses what the listener
        // receives.
        mainHandler.post(() -> dispatchAudioData(transferredSamples));
    }

    private void dispatchAudioData(short[] samples) {
        if (dataListener != null) {
            dataListener.onAudioData(samples, samples.length);
        }
    }

    private void processBeatPacket(byte[] data) {
        // Needs the 2-byte header plus 4 payload bytes.
        if (data.length < 6) return;
        
        // Big-endian unsigned 16-bit BPM, 0 to 65535.
        int bpmInt = ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        // The hardware timestamp is built from only two bytes, giving 0 to 65535.
        long hwTimestamp = ((long)(data[4] & 0xFF) << 8) | (data[5] & 0xFF);
        
        currentBpm = bpmInt;
        // Records the app's receive time, not the hardware timestamp.
        lastBeatTime = System.currentTimeMillis();

        final int finalBpmInt = bpmInt;
        final long finalTimestamp = hwTimestamp;
        mainHandler.post(() -> {
            if (dataListener != null) {
                dataListener.onBeatPulse(finalBpmInt, finalTimestamp);
            }
        });
    }

    private void processStatusPacket(byte[] data) {
        // Needs two payload bytes, each read as unsigned 0 to 255.
        if (data.length < 4) return;
        
        int statusLevel = data[2] & 0xFF;
        int autoCycle = data[3] & 0xFF;

        mainHandler.post(() -> dispatchStatusUpdate(statusLevel, autoCycle));
    }

    private void dispatchStatusUpdate(int statusLevel, int autoCycle) {
        if (dataListener != null) {
            dataListener.onStatusUpdate(statusLevel, autoCycle);
        }
    }

    /**
     * 通知断开连接
     */
    private void notifyDisconnected() {
        if (dataListener != null) {
            dataListener.onDisconnected();
        }
    }

    /**
     * 设置数据监听器
     */
    public void setDataListener(DataListener listener) {
        this.dataListener = listener;
    }

    /**
     * 发送控制指令到设备
     */
    public void sendCommand(byte[] command) {
        // Commands are dropped without error when not connected.
        if (!isConnected || bluetoothSocket == null) return;
        
        try {
            // Writes on the caller's thread with no framing added; the bytes go out exactly as
            // given.
            OutputStream out = bluetoothSocket.getOutputStream();
            out.write(command);
        } catch (IOException e) {
            Log.e(TAG, "Send command failed: " + e.getMessage());
        }
    }

    /**
     * 发送节拍器控制指令
     */
    public void startMetronome() {
        sendCommand(new byte[]{});
    }

    public void stopMetronome() {
        sendCommand(new byte[]{});
    }

    /**
     * Sends the high byte first: 300 BPM becomes 0x01 0x2C.
     */
    public void setMetronomeBpm(int bpm) {
        // 0x10 0x02 [bpm高8位] [bpm低8位]
        sendCommand(new byte[]{0x10, 0x02, (byte)(bpm >> 8), (byte)bpm});
    }

    /**
     * 获取当前 BPM
     */
    public double getCurrentBpm() {
        // Value from the last beat packet, or 120.0 before any arrives.
        return currentBpm;
    }

    /**
     * 检查是否已连接
     */
    public boolean isConnected() {
        return isConnected;
    }
}
