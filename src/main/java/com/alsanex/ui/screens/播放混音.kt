/*
 * Renders score notes into a mono 16-bit PCM stream and plays it through a streaming AudioTrack. 播
 * turns each voice's notes into timed events, optionally preceded by a one-bar count-in. A daemon
 * thread then synthesizes blocks, writes them and posts bar progress to the main looper. 停 ends
 * playback through the paused flag and the shared track reference.
 */
package com.alsanex.ui.screens

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Android 试听：用 AudioTrack 流式合成播放。
 *
 * 后台线程分块合成 PCM 并写入，按已写入的时长回报当前小节。
 * 按速度/每小节拍数排节奏、多频叠加、包络防爆音。
 */
object 播放混音 {
    /**
     * Volatile so the render thread sees a stop request from another thread.
     */
    @Volatile private var paused = false

    private var track: AudioTrack? = null
    @Volatile private var playbackThread: Thread? = null
    private const val SR = 22050

    /**
     * 轨们：每条声部一组音；同一时刻的音叠加混音。
     * tempo：每分钟拍数（20~300 之外按 90）。beatsPerBar：每小节拍数（不大于 0.5 时按 4）。
     * preBeats：乐曲小节数，决定总时长与进度回报的上限。
     * clickOn：为真时先播一小节预备拍（每拍一个短敲击，第 1 拍高音）。
     * onProgress：回调当前小节（0=预备拍中）。on完：播完。
     */
    fun 播(
        轨们: List<List<播放音>>,
        tempo: Int,
        beatsPerBar: Double,
        preBeats: Int,
        clickOn: Boolean,
        onProgress: ((bar: Int) -> Unit)?,
        on完: () -> Unit,
    ) {
        停()
        paused = false
        val bpm = if (tempo in 20..300) tempo else 90
        val bpb = if (beatsPerBar > 0.5) beatsPerBar else 4.0
        val spb = 60.0 / bpm
        val preSec = if (clickOn) bpb * spb else 0.0

        // 事件 = 起止时间 + 频率组；把每条声部转为按乐谱时间排的发声事件。
        data class 事件(val 起: Double, val 止: Double, val 频: List<Double>)

        val events = mutableListOf<事件>()
        for (track in 轨们) {
            for (n in track) {
                // With 120 bpm and 4 beats per bar (spb 0.5), bar 2 beat 1 starts at (0 + 4) × 0.5
                // = 2.0 s, plus the count-in length when clicks are on.
                val s0 = (n.拍 - 1.0 + (n.小节 - 1) * bpb) * spb + preSec
                val s1 = n.时值 * spb + s0
                // Rests and near-zero durations produce no event.
                if (n.频率们.isNotEmpty() && s1 > s0 + 1e-6) events += 事件(s0, s1, n.频率们)
            }
        }
        // 预备拍：一小节，每拍一个短敲击（第 1 拍高音），独立于乐谱频率。
        val clicks = mutableListOf<事件>()
        if (clickOn) {
            val perBar = bpb.toInt().coerceAtLeast(1)
            for (k in 0 until perBar) {
                val t0 = k * spb
                val hz = if (k == 0) 1568.0 else 1046.5
                clicks += 事件(t0, t0 + 0.06, listOf(hz))
            }
        }
        // At least one bar of score is covered even for a zero or negative bar count, plus the
        // count-in and a 0.25 s tail.
        val totalSec = preBeats.coerceAtLeast(1) * bpb * spb + preSec + 0.25
        Log.i("试听", "开播 轨=${轨们.size} 事件=${events.size} 点击=${clicks.size} 速度=$tempo 预备拍=$clickOn 每小节=${bpb}拍 总长=${"%.1f".format(totalSec)}秒")
        if (events.isEmpty() && !clickOn) {
            // 无可听音 → 直接结束。
            on完(); return
        }
        // Sorting by start lets the per-sample scan stop at the first event not yet begun.
        val all = (clicks + events).sortedBy { it.起 }

        // If the track cannot be built or started, completion runs at once on the caller's thread.
        val t0 = try { AudioTrack.Builder()
            .setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            .setAudioFormat(AudioFormat.Builder().setEncoding(AudioFormat.ENCODING_PCM_16BIT).setSampleRate(SR).setChannelMask(AudioFormat.CHANNEL_OUT_MONO).build())
            .setTransferMode(AudioTrack.MODE_STREAM).setBufferSizeInBytes(8192).build() } catch (ignored: Throwable) { on完(); return }
        track = t0
        try { t0.play() } catch (ignored: Throwable) { on完(); return }
        // 回调都投递到主线程。
        val mainHandler = Handler(Looper.getMainLooper())
        val total = (totalSec * SR).toInt().coerceAtLeast(1)
        val attack = 0.02 * SR          // 入场 20ms 防爆音
        val release = 0.05 * SR         // 出场 50ms 防爆音
        val thread = Thread {
            var bar = -1
            var done = 0
            var err: Throwable? = null
            try {
                while (done < total && !paused && playbackThread === Thread.currentThread()) {
                    // The paused flag is only checked between these blocks.
                    val n = minOf(4096, total - done)
                    val buf = ShortArray(n)
                    for (j in 0 until n) {
                        val t = (done + j) / SR.toDouble()
                        var v = 0.0; var cnt = 0
                        for (e in all) {
                            if (e.起 > t + 1e-9) break
                            if (t >= e.止) continue
                            var env = 1.0
                            // The smaller of fade-in and fade-out gain wins, so events under about
                            // 70 ms never reach full level.
                            val fi = (t - e.起) * SR; if (fi < attack) env = fi / attack
                            val rem = (e.止 - t) * SR; if (rem < release) env = minOf(env, rem / release)
                            var s = 0.0; for (f in e.频) s += sin(2 * PI * f * t)
                            v += s / e.频.size * env; cnt++
                        }
                        // Dividing by the square root of sounding events keeps dense passages from
                        // growing linearly louder.
                        if (cnt > 0) v /= sqrt(cnt.toDouble())
                        // Scaled to 32% of full range and clamped so peaks cannot wrap past 16
                        // bits.
                        buf[j] = (32767.0 * (v * 0.32)).toInt().coerceIn(-32768, 32767).toShort()
                    }
                    val bb = ByteBuffer.allocate(buf.size * 2).order(ByteOrder.LITTLE_ENDIAN)
                    for (s in buf) bb.putShort(s)
                    // 写入失败时结束播放，不再上抛。
                    try { t0.write(bb.array(), 0, bb.array().size) } catch (ignored: Throwable) { break }
                    done += n
                    val sec = done.toDouble() / SR
                    // With a 2 s count-in, spb 0.5 and 4 beats per bar, 5 s gives (3 / 0.5) / 4 =
                    // 1.5, truncated to 1, plus 1 = bar 2.
                    val b = if (sec < preSec) 0 else (((sec - preSec) / spb) / bpb).toInt() + 1
                    val clamped = b.coerceIn(0, preBeats)
                    if (clamped != bar && onProgress != null && playbackThread === Thread.currentThread()) {
                        Log.i("试听", "进行到 第 $clamped 小节")
                        mainHandler.post { onProgress(clamped) }
                        bar = clamped
                    }
                }
            } catch (e: Throwable) { err = e }
            try { t0.stop(); t0.release() } catch (ignored: Throwable) {}
            // Cleared only if no newer playback has replaced it.
            if (track === t0) track = null
            if (playbackThread === Thread.currentThread()) mainHandler.post { on完() }
            err?.let { throw it }
        }
        thread.isDaemon = true
        playbackThread = thread
        thread.start()
    }

    /**
     * 停止：置停止标志 → 先交出 track 引用 → 再 pause/flush/release。
     */
    fun 停() {
        paused = true
        val t0 = track
        // Dropped before release so the render thread won't treat it as current.
        track = null
        try { t0?.pause(); t0?.flush() } catch (ignored: Throwable) {}
        try { t0?.release() } catch (ignored: Throwable) {}
    }
}
