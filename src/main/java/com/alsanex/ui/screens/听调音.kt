package com.alsanex.ui.screens

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.alsanex.audio.YinPitchDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlin.math.log2
import kotlin.math.roundToInt

/**
 * 听麦克风测音：每帧用 YIN 测一次，报 MIDI、相对最近半音的音分（按基准 A4 的频率算）和置信度；
 * 没测到音高时报 (0, 0.0, 0.0)。继续() 为假或协程取消就停。麦克风打不开时返回 false。
 */
suspend fun 听调音(基准: Double, on读数: (Int, Double, Double) -> Unit, 继续: () -> Boolean = { true }): Boolean = 听帧(继续) { r, _ ->
    if (!r.detected || r.frequency <= 0) { on读数(0, 0.0, 0.0); return@听帧 }
    val 音 = 69 + 12 * log2(r.frequency / 基准)
    val midi = 音.roundToInt()
    on读数(midi, (音 - midi) * 100, r.confidence)
}

/** 逐帧听麦克风：每帧的 YIN 结果和这一帧在录音里的毫秒交给 on帧；继续() 为假或协程取消就停。麦克风打不开时返回 false。 */
@SuppressLint("MissingPermission")
suspend fun 听帧(继续: () -> Boolean = { true }, on帧: suspend (YinPitchDetector.PitchResult, Long) -> Unit): Boolean = withContext(Dispatchers.IO) {
    val sampleRate = 44100
    val frame = 2048
    val minBuf = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
    val rec = try {
        AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuf, frame * 2))
    } catch (e: Exception) { return@withContext false }
    if (rec.state != AudioRecord.STATE_INITIALIZED) { rec.release(); return@withContext false }
    val yin = YinPitchDetector(sampleRate)
    val buf = ShortArray(frame)
    var 帧号 = 0L
    try {
        rec.startRecording()
        while (isActive && 继续()) {
            // A read can outlast a stop; its reading is dropped then.
            if (rec.read(buf, 0, frame) < frame || !isActive) break
            on帧(yin.detectPitch(buf), 帧号++ * frame * 1000 / sampleRate)
        }
    } finally {
        rec.stop()
        rec.release()
    }
    true
}

/** 边唱边显示：把听到的音名交给 on音名；听完或麦克风打不开时 set在听(false)。 */
suspend fun 听调音(on音名: (String) -> Unit, set在听: (Boolean) -> Unit) {
    听调音(440.0, { midi, _, 信 -> if (信 > 0.5) on音名(YinPitchDetector.midiNoteToName(midi)) })
    set在听(false)
}
