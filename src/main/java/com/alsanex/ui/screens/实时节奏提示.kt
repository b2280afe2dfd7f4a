/*
 * Compares live microphone PCM frames against a metronome grid, turning loud onsets into on-beat,
 * early or late messages, beats with no sound into missed-beat messages and, when expected MIDI
 * notes are given, into pitch hints. 配置 sets tempo, the prep window and fresh analysis state
 * before frames arrive. Each 喂 call measures frame RMS, skips the prep window, appends samples to
 * a rolling buffer for pitch estimation and updates an adaptive noise floor. report is the only
 * path that updates the counters and 已提示条数; pitch hints write 提示 and 级别 directly.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.roundToInt

class 实时节奏提示 {

    // ===== 评分 =====
    var 命中数 = 0           // 踩准的拍数
        private set
    var 偏差数 = 0     // 偏早/偏晚的拍数
        private set
    var 漏拍数 = 0    // 没听到声音的拍数
        private set

    // ===== 状态 =====
    private var bpm = 90
    private var beatLengthMs = 666.7
    private var beatsPerBar = 4
    private var startTime = 0L
    private var prepSkipMs = 0L
    private var prevRms = 0.0
    private var ambientLevel = 0.0
    private var noiseFloor = 0.0           // 底噪低包络（慢平滑追踪）
    private var recentLength = 0  // 最近样本缓冲的有效长度
    private val recentSamples = ShortArray(4096)
    private var lastOnsetTime = -9999L
    private var lastBeatIndex = 0
    private var beatHasSound = false
    private var beatHasNote = false

    // 跟唱音高估计用
    private var expectedNotes: List<Int> = emptyList() // 期望的 MIDI 音高
    private var onsetCount = 0            // 起音次数，也是下一个期望音的下标
    private var sampleRate = 44100        // 采样率
    private var lastSustainMs = -1L

    // 只音准：不逐拍报节奏，只做音高提示
    private var pitchOnly = false

    // 节奏反馈：离最近的拍点 120 毫秒内算踩准，超出算偏早/偏晚
    private fun judgeBeat(offsetMs: Long) {
        // Rounds to the nearest beat. At 90 bpm (666.7 ms), an offset of 1400 gives 2.1, so the
        // index is 2, the target is 1333 and diff is 67, giving "第 3 拍踩准了".
        val beatIdx = (offsetMs / beatLengthMs).roundToInt()
        val beatTarget = (beatIdx * beatLengthMs).toLong()
        val diff = offsetMs - beatTarget
        val msg: String = when {
            Math.abs(diff) <= 120 -> "第 ${beatIdx + 1} 拍踩准了"
            diff < 0 -> "第 ${beatIdx + 1} 拍偏早 ${(-diff)} 毫秒"
            else -> "第 ${beatIdx + 1} 拍偏晚 $diff 毫秒"
        }
        report(msg)
    }

    // 可供 UI 绑定的提示文字
    var 提示 by mutableStateOf("跟着预备拍，准备开始")
        private set

    // 1 踩准/音高好、2 有偏差、3 其他信息
    var 级别 by mutableStateOf(0)
        private set

    // 更新提示与级别，并按提示内容计数
    private fun report(newHint: String) {
        提示 = newHint
        // Both level and counting match substrings of the message, so rewording any hint text
        // changes how it is scored.
        级别 = when {
            newHint.contains("踩准") -> 1
            newHint.contains("偏早") || newHint.contains("偏晚") -> 2
            else -> 3   // 其他信息（如"没听到声音"）
        }
        已提示条数 = 已提示条数 + 1
        when {
            newHint.contains("踩准") -> 命中数++
            newHint.contains("偏早") || newHint.contains("偏晚") -> 偏差数++
            newHint.contains("没听到") -> 漏拍数++
        }
    }

    // 单调递增：每条新反馈 +1
    var 已提示条数 by mutableStateOf(0)
        private set

    // 跟唱音高反馈
    private fun checkPitch() { onsetCount++
        if (expectedNotes.isEmpty() || onsetCount > expectedNotes.size) return
        if (recentLength < 1024) return
        val midi = 音高估计.midi(recentSamples, recentLength, sampleRate) ?: return
        val exp = expectedNotes[onsetCount - 1]
        var m = midi; val e = exp
        // Folds into the octave around the expected note. Sung 72 against an expected 60 gives 12
        // > 6, so m becomes 60 and delta is 0.
        while (m - e > 6) m -= 12; while (e - m > 6) m += 12
        val delta = m - exp  // 折到期望音附近八度后的半音差
        if (Math.abs(delta) >= 1) {
            val diffCents = Math.abs(delta) * 100
            // Bypasses report, so the counters and 已提示条数 stay unchanged. The cents value is always
            // a whole number of semitones times 100.
            提示 = "这个音可能${if (delta > 0) "偏高" else "偏低"}（约 $diffCents" + " 音分）"
            级别 = 2
        }
    }

    // 持续音高反馈
    private fun checkSustainedPitch(t: Long) {
        // lastSustainMs starts at -1, so the first call always passes this check.
        if (t - lastSustainMs < 150) return // 每 150ms 最多检测一次
        if (expectedNotes.isEmpty() || recentLength < 1024) return
        lastSustainMs = t
        val midi = 音高估计.midi(recentSamples, recentLength, sampleRate) ?: return
        // Before the first onset, onsetCount is 0, which clamps the index to 0.
        val idx = (onsetCount - 1).coerceAtMost(expectedNotes.size - 1).coerceAtLeast(0)
        val exp = expectedNotes[idx]
        var m = midi; val e = exp
        while (m - e > 6) m -= 12; while (e - m > 6) m += 12
        val delta = m - exp
        if (Math.abs(delta) >= 1) {
            val diffCents = Math.abs(delta) * 100
            提示 = "这个音可能${if (delta > 0) "偏高" else "偏低"}（约 $diffCents" + " 音分）"
            级别 = 2
        } else { 提示 = "音高好（第 ${idx + 1} 个音）"; 级别 = 1 }
    }

    fun 喂(data: ShortArray, n: Int) {
        if (n <= 0) return
        // A startTime of 0 means unset, so the clock starts on the first non-empty frame after 配置.
        if (startTime == 0L) startTime = System.currentTimeMillis()

        var energy = 0.0; var peak = 0
        for (i in 0 until n) { val s = data[i].toDouble(); energy += s * s; if (Math.abs(data[i].toInt()) > peak) peak = Math.abs(data[i].toInt()) }
        val rms = Math.sqrt(energy / n)

        val now = System.currentTimeMillis(); val elapsed = now - startTime
        // With two prep beats at 90 bpm, 1333 ms is skipped. These frames also leave the buffer,
        // prevRms and the noise floor untouched.
        if (elapsed < prepSkipMs) return // 预备拍期间不处理
        val t = elapsed - prepSkipMs

        // 起音阈值：不低于 400，且高于上一帧与底噪
        val gate = Math.max(400.0, Math.max(prevRms * 1.6, noiseFloor * 2.0))

        // 每帧把音频追加到最近样本缓冲，超长时丢掉最早的部分
        val appendLen = Math.min(n, recentSamples.size)
        if (recentLength + appendLen <= recentSamples.size) {
            System.arraycopy(data, n - appendLen, recentSamples, recentLength, appendLen)
        } else {
            // keep is the overflow. With 4000 samples stored and 512 appended, keep is 416, so the
            // oldest 416 samples are shifted out.
            val keep = recentLength + appendLen - recentSamples.size
            System.arraycopy(recentSamples, keep, recentSamples, 0, recentLength - keep)
            recentLength -= keep; System.arraycopy(data, n - appendLen, recentSamples, recentLength, appendLen)
        }
        recentLength += appendLen

        // A 90 ms refractory period stops one loud note from counting as several onsets.
        if (rms > gate && t - lastOnsetTime > 90) {
            lastOnsetTime = t; beatHasNote = true
            if (!pitchOnly) judgeBeat(t) // 只音准模式下不报拍点反馈
            checkPitch() // 起音时检查音高
        }

        if (rms > Math.max(300.0, noiseFloor * 1.8)) beatHasSound = true

        // 持续音高（每帧检测，内部 150ms 限频）
        if (pitchOnly && t >= 0 && rms > Math.max(300.0, noiseFloor * 1.8)) checkSustainedPitch(t)

        prevRms = rms
        // 底噪跟踪：低包络慢平滑（下降比上升快）
        noiseFloor = if (noiseFloor <= 0.0) rms else Math.min(rms * 0.005 + noiseFloor * 0.995, rms)
        ambientLevel = if (rms > ambientLevel) ambientLevel*0.9+rms*0.1 else ambientLevel*0.98+rms*0.02

        val beatIdx = (t / beatLengthMs).toInt()
        if (beatIdx > lastBeatIndex) {
            // Only the beat just left is checked. If the gap between frames spans several beats,
            // the skipped middle beats are not reported.
            if (!pitchOnly && !beatHasSound && t > (lastBeatIndex+0.5)*beatLengthMs) {
                report("第 ${lastBeatIndex + 1} 拍没听到声音")
            }
            lastBeatIndex = beatIdx; beatHasNote = false; beatHasSound = false
        }
    }

    /** 实时小结；还没有任何反馈时返回空串 */
    fun 小结(): String {
        val total = 命中数 + 偏差数 + 漏拍数
        if (total == 0) return ""
        return "实时小结（预览，不是成绩）：踩准 $命中数 拍 · 偏早/偏晚 $偏差数 拍 · 没听到 $漏拍数 拍"
    }

    fun 配置(beats: Int, beatsPerBar: Int, prepBeats: Int = 0,
                  期望音: List<Int> = emptyList(), sampleRate: Int = 44100, pitchOnly: Boolean = false) {
        this.pitchOnly = pitchOnly
        this.expectedNotes = 期望音; this.sampleRate = sampleRate; this.onsetCount = 0; this.recentLength = 0
        // BPM is clamped to 30–240. For example, 90 gives 666.7 ms per beat.
        this.bpm = beats.coerceIn(30, 240)
        this.beatLengthMs = 60000.0 / this.bpm
        this.beatsPerBar = beatsPerBar.coerceAtLeast(1)
        this.prepSkipMs = (prepBeats.coerceAtLeast(0) * beatLengthMs).toLong()
        this.startTime = 0; this.ambientLevel = 0.0; this.lastOnsetTime = -9999L
        this.lastSustainMs = -1L
        this.lastBeatIndex = 0; this.beatHasNote = false; this.beatHasSound = false
        // 提示 is cleared, but 级别, the three counters and 已提示条数 are not reset here.
        this.prevRms = 0.0; this.noiseFloor = 0.0; 提示 = ""
    }
}
