/*
 * Builds two short sine-wave beeps as static AudioTracks and replays them on demand as strong or
 * weak beats. The tracks are kept in the object's nullable fields. 准备 must run before 响, which
 * stays silent while a track is null. 有耳机 lets the caller choose the quieter, shorter headphone
 * beeps before calling 准备. 释放 stops and frees both tracks and clears the fields, so the next 准备
 * builds them again.
 */
package com.alsanex.ui.screens

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/** 节拍器：合成并播放强拍、弱拍的提示音 */
object 节拍器 {
    /**
     * Stays null until 准备 builds it, or if building failed.
     */
    private var strongTrack: AudioTrack? = null
    private var weakTrack: AudioTrack? = null
    private const val strongFreq = 1568.0  // G6
    private const val weakFreq = 1046.0    // C6
    private const val sampleRate = 22050

    private fun createTrack(freq: Double, amp: Double, seconds: Double = 0.1): AudioTrack? {
        return try {
            // Example: 0.1 s × 22050 gives 2205 samples, and 0.06 s gives 1323 samples.
            val n = (seconds * sampleRate).toInt()
            val data = ShortArray(n) { i ->
                // 首尾各 132 个采样的淡入淡出
                val edge = 1.0.coerceAtMost(i.toDouble() / 132)
                val fadeOut = 1.0.coerceAtMost((n - i).toDouble() / 132)
                // Example: at sample 66 the envelope is 66/132 = 0.5, and the middle samples stay
                // at 1.0. This stops clicks at both ends of the tone.
                val env = minOf(edge, fadeOut)
                (sin(2 * PI * freq * i / sampleRate) * amp * env * 32767).toInt().toShort()
            }
            // Two bytes per 16-bit sample, matching ENCODING_PCM_16BIT, so 2205 samples need 4410
            // bytes.
            val buf = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN)
            for (v in data) buf.putShort(v)
            // MODE_STATIC with a buffer exactly the data size lets the whole tone be written once
            // and replayed. Any failure returns null instead of throwing.
            AudioTrack.Builder()
                .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
                .setAudioFormat(AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(sampleRate).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
                .setTransferMode(AudioTrack.MODE_STATIC)
                .setBufferSizeInBytes(buf.array().size)
                .build().apply { write(buf.array(), 0, buf.array().size) }
        } catch (_: Throwable) { null }
    }

    fun 准备(ctx: Context, headphones: Boolean = false) {
        // Tracks are only built while null, so a changed headphones flag takes effect only after
        // 释放.
        if (strongTrack == null) strongTrack = if (headphones) createTrack(1568.0, 0.22, 0.06) else createTrack(1568.0, 0.62)
        if (weakTrack == null) weakTrack = if (headphones) createTrack(1046.0, 0.12, 0.06) else createTrack(1046.0, 0.34)
    }

    fun 响(strong: Boolean) {
        try {
            val t = if (strong) strongTrack else weakTrack
            // Rewinding a static track to 0 makes each beat replay the tone from its start. Errors
            // are swallowed.
            t?.apply { stop(); setPlaybackHeadPosition(0); play() }
        } catch (_: Throwable) {}
    }

    fun 有耳机(ctx: Context): Boolean {
        try {
            val am = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            val d = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)
            // Returns false on any error.
            return d.any { it.type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || it.type == AudioDeviceInfo.TYPE_WIRED_HEADSET || it.type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || it.type == AudioDeviceInfo.TYPE_USB_HEADSET }
        } catch (_: Throwable) { return false }
    }

    fun 释放() {
        // Each call has its own try, so one failure does not skip the rest.
        try { strongTrack?.stop() } catch (_: Throwable) {}
        try { strongTrack?.release() } catch (_: Throwable) {}
        try { weakTrack?.stop() } catch (_: Throwable) {}
        try { weakTrack?.release() } catch (_: Throwable) {}
        strongTrack = null; weakTrack = null
    }
}
