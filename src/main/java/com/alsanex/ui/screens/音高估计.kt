/*
 * Estimates the pitch of the newest 2048 samples at most. It subtracts the mean and rejects
 * near-silence. It then scans normalized autocorrelation over plausible lags for the first strong
 * peak after the initial decline, turns that lag into a frequency and rounds it to a MIDI number.
 * Nothing is kept between calls.
 */
package com.alsanex.ui.screens

import kotlin.math.ln
import kotlin.math.roundToInt

/**
 * 从单通道 PCM16 里估计基频 → 最近的 MIDI 整数音高。
 * 用自相关（Autocorrelation）算基频。
 */
object 音高估计 {

    /** 返回最近的 MIDI 音高；没检测到清晰周期（太闷/太吵/太短）返回 null */
    fun midi(buf: ShortArray, total: Int, sampleRate: Int = 44100): Int? {
        val win = 2048
        if (total < win / 2) return null
        // total counts the valid samples in buf, and the window is the last n of them, so 1500
        // valid samples use all 1500.
        val n = minOf(win, total)
        val start = total - n
        // 去直流：取末尾 n 个样本去均值，再算能量（用于静音判定）
        var sum = 0.0
        for (i in 0 until n) sum += buf[start + i]
        val mean = sum / n
        val x = DoubleArray(n) { buf[start + it] - mean }
        var e0 = 0.0
        for (v in x) e0 += v * v
        if (e0 / n < 200.0) return null     // 静音

        // 人声/乐器基频范围约 65Hz(C2) ~ 1200Hz(D6)
        val minLag = (sampleRate / 1200.0).toInt().coerceAtLeast(2)
        // At 44100 Hz this gives lags 36 to 678; n/2 caps the upper lag for short windows.
        val maxLag = (sampleRate / 65.0).toInt().coerceAtMost(n / 2)

        var bestLag = 0; var bestVal = 0.0; var dropVal = 0.0
        var prevVal = Double.MAX_VALUE; var rising = false
        var lag = minLag
        while (lag <= maxLag) {
            var sum = 0.0
            for (i in 0 until n - lag) sum += x[i] * x[i + lag]
            val v = (sum / e0).coerceIn(0.0, 1.0)            // 归一化自相关 ∈ [0,1]
            // 先越过零延迟附近的下降段，相关值开始回升后才寻找峰值
            if (!rising && v > prevVal) rising = true
            prevVal = v
            if (!rising) { lag++; continue }
            if (v > bestVal) { bestVal = v; bestLag = lag }
            // 相关值从最高点回落到 85% 以下就停止搜索
            else if (bestLag > 0 && v < 0.85 * bestVal) { dropVal = v; break }
            lag++
        }

        // 最高相关值低于 0.45 认为不可靠（噪声/没信号）
        if (bestLag == 0 || bestVal < 0.45) return null
        // 回落不明显 → 不像主导基频
        if (dropVal > bestVal * 0.95) return null

        val freq = sampleRate.toDouble() / bestLag
        if (freq < 65.0 || freq > 1200.0) return null
        // MIDI 69 is 440 Hz, with 12 steps per octave. Lag 200 at 44100 Hz is 220.5 Hz, about
        // 57.04, which rounds to 57.
        val midi = 69.0 + 12.0 * ln(freq / 440.0) / ln(2.0)
        return midi.roundToInt()
    }
}
