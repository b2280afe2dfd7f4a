/*
 * Synthesizes count-in clicks as 16-bit mono PCM. It either plays them through a static AudioTrack
 * or splices them over the start of a mono 16-bit WAV recording and saves the result as a new
 * file. Every beat-length computation clamps tempo to 40–220 BPM and truncates 60/bpm seconds to
 * whole samples, so click buffers and splice points agree.
 */
package com.alsanex.ui.screens

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioTrack
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.pow
import kotlin.math.sin

object 预备拍 {

    /**
     * One click lasts 2646 samples at 22050 Hz. That is shorter than the 0.27 s beat at the 220
     * BPM ceiling, so clicks never overlap.
     */
    private const val 时长秒 = 0.12
    const val 默认拍数 = 4

    /**
     * Renders the clicks at 22050 Hz with peak 0.6 and returns the track already playing. Nothing
     * here keeps or releases the track, which is left to the caller. Any exception yields null.
     */
    fun 响出来(bpm: Int, beats: Int = 默认拍数, freq: Double = 默认频率): AudioTrack? = try {
        val sampleRate = 22050
        val 段 = 拍段(sampleRate, bpm, beats, 0.6, freq)
        val pcm = ByteBuffer.allocate(段.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        段.forEach { pcm.putShort(it) }
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setTransferMode(AudioTrack.MODE_STATIC)
            .setBufferSizeInBytes(pcm.array().size)
            .build()
        // Static mode needs the whole clip written before play().
        track.write(pcm.array(), 0, pcm.array().size)
        track.play()
        track
    } catch (e: Exception) { null }

    /** 强弱节拍预听：每 accent 拍一个强拍，其余弱拍 */
    fun 响出来强弱(bpm: Int, beats: Int, accent: Int): AudioTrack? = try {
        val sampleRate = 22050
        val 段 = 拍段强弱(sampleRate, bpm, beats, accent)
        val pcm = ByteBuffer.allocate(段.size * 2).order(ByteOrder.LITTLE_ENDIAN)
        段.forEach { pcm.putShort(it) }
        val track = AudioTrack.Builder()
            .setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            .setAudioFormat(
                AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                    .build()
            )
            .setTransferMode(AudioTrack.MODE_STATIC)
            .setBufferSizeInBytes(pcm.array().size)
            .build()
        track.write(pcm.array(), 0, pcm.array().size)
        track.play()
        track
    } catch (e: Exception) { null }

    /**
     * Builds beats × samplesPerBeat samples of silence with a 0.1 s sine burst at the start of
     * each beat. Beat b is strong when b % accent == 0, so accent 3 over 6 beats stresses beats 0
     * and 3. An accent below 1 acts as 1.
     */
    fun 拍段强弱(sampleRate: Int, bpm: Int, beats: Int, accent: Int): ShortArray {
        val secPerBeat = 60.0 / bpm.coerceIn(40, 220)
        val samplesPerBeat = (secPerBeat * sampleRate).toInt()
        val 段 = ShortArray(samplesPerBeat * beats)
        val 强周期 = accent.coerceAtLeast(1)
        for (b in 0 until beats) {
            val 强 = b % 强周期 == 0
            val freq = if (强) 1568.0 else 1046.0
            val amp  = if (强) 0.62 else 0.34
            val attack = (sampleRate * 0.10).toInt()
            val release = (sampleRate * 0.006).toInt()
            val offset = b * samplesPerBeat
            for (i in 0 until attack) {
                if (offset + i >= 段.size) break
                val t = i.toDouble()
                // Linear ramps run release samples long at both ends of the burst, which is 132
                // samples at 22050 Hz. At i = 66 the envelope is 0.5, and at i = attack − 1 it is
                // 1/132.
                val env = minOf(1.0, minOf(t / release, (attack - i).toDouble() / release))
                段[offset + i] = (sin(2 * PI * freq * i / sampleRate) * amp * env * 32767).toInt().toShort()
            }
        }
        return 段
    }

    /** 拍段：rawAmp 是峰值系数，freq 是音高 Hz */
    fun 拍段(sampleRate: Int, bpm: Int, beats: Int = 默认拍数, rawAmp: Double = 0.5, freq: Double = 1000.0): ShortArray {
        val secPerBeat = 60.0 / bpm.coerceIn(40, 220)
        val samplesPerBeat = (secPerBeat * sampleRate).toInt()
        val 段 = ShortArray(samplesPerBeat * beats)
        val 一声 = 一声(sampleRate, rawAmp, freq)
        for (b in 0 until beats) {
            for (i in 一声.indices) {
                val idx = b * samplesPerBeat + i
                if (idx < 段.size) 段[idx] = 一声[i]
            }
        }
        return 段
    }

    /**
     * Overwrites the first beats of the recording with clicks, keeping its length. It writes the
     * result beside the original and only then deletes the original. Unreadable input, a too-short
     * recording or any exception returns the original file.
     */
    fun 写进录音(file: File, bpm: Int, beats: Int = 默认拍数, freq: Double = 默认频率): File { return try {
        val (录音, sampleRate) = 读wav(file) ?: return file
        // Uses the same truncation as 拍段, so 拍.size equals 前拍样本 and the output keeps the input's
        // exact length. For example, 100 BPM at 44100 Hz gives 26460 samples per beat and 105840
        // for four beats.
        val 前拍样本 = (60.0 / bpm.coerceIn(40, 220) * sampleRate).toInt() * beats
        if (录音.size <= 前拍样本 + sampleRate / 2) return file
        val 拍 = 拍段(sampleRate, bpm, beats, 0.5, freq)
        val 干声 = 录音.copyOfRange(前拍样本, 录音.size)
        val 新录音 = ShortArray(拍.size + 干声.size).also {
            System.arraycopy(拍, 0, it, 0, 拍.size)
            System.arraycopy(干声, 0, it, 拍.size, 干声.size)
        }
        val 新文件 = File(file.parentFile, file.name.substringBeforeLast(".") + "_预备拍.wav")
        写wav(新文件, 新录音, sampleRate)
        file.delete()
        新文件
    } catch (e: Exception) { file } }

    const val 固定频率 = 1109.0

    /** 根据调号升降数（正为升、负为降）选一个调外音的频率；null 时用默认频率 */
    fun 选频率(shift: Int?): Double {
        if (shift == null) return 默认频率
        val natural   = intArrayOf(0, 2, 4, 5, 7, 9, 11)
        val fifthUp   = intArrayOf(5, 0, 7, 2, 9, 4, 11)
        val fifthDown = intArrayOf(11, 4, 9, 2, 7, 0, 5)
        val notes = natural.toMutableSet()
        // Each sharp removes the next pitch class in fifthUp and adds the one a semitone above.
        // Each flat does the same with fifthDown and adds the one a semitone below. Shift 2
        // removes 5 and 0 and adds 6 and 1.
        if (shift > 0) for (i in 0 until minOf(shift, 7)) { notes.remove(fifthUp[i]); notes.add((fifthUp[i] + 1) % 12) }
        else if (shift < 0) for (i in 0 until minOf(-shift, 7)) { notes.remove(fifthDown[i]); notes.add((fifthDown[i] + 11) % 12) }
        // 按候选顺序找第一个不在 notes 里的音级，取其 MIDI 音高
        val candidates = arrayOf(11 to 83, 0 to 84, 1 to 85, 2 to 86, 3 to 87,
            10 to 82, 9 to 81, 8 to 80, 7 to 79, 6 to 78, 5 to 77, 4 to 76)
        // With shift 0, 11 and 0 are in notes, so 1 wins with MIDI 85, about 1108.7 Hz. With shift
        // 2, 0 is free, giving 84, about 1046.5 Hz.
        val pc = candidates.firstOrNull { (pc, _) -> pc !in notes }?.second
            ?: 83
        // MIDI → Hz
        return 440.0 * 2.0.pow((pc - 69) / 12.0)
    }
    const val 默认频率 = 1000.0

    /** 单拍：带 8ms 线性淡入淡出的正弦 */
    private fun 一声(sampleRate: Int, rawAmp: Double, freq: Double): ShortArray {
        val n = (时长秒 * sampleRate).toInt()
        val out = ShortArray(n)
        val attack  = (0.008 * sampleRate).toInt().coerceAtLeast(1)
        val release = (0.008 * sampleRate).toInt().coerceAtLeast(1)
        for (i in 0 until n) {
            val t = i.toDouble()
            var s = sin(2 * PI * freq * t / sampleRate) * Short.MAX_VALUE * rawAmp
            // 攻击和释放用较短的线性斜坡（8ms 淡入淡出）
            if (i < attack) s *= t / attack
            if (i >= n - release) s *= (n - i - 1).toDouble() / release
            out[i] = s.toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort()
        }
        return out
    }

    /**
     * Writes a 44-byte PCM header for mono 16-bit audio (byte rate sampleRate × 2, block align 2),
     * then the samples in little-endian order. The RIFF size field is data + 36, the file length
     * minus 8.
     */
    private fun 写wav(file: File, 样本: ShortArray, sampleRate: Int) {
        val 数据字节 = 样本.size * 2; val 文件大小 = 数据字节 + 36
        val 头 = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray()); putInt(文件大小); put("WAVE".toByteArray())
            put("fmt ".toByteArray()); putInt(16); putShort(1); putShort(1)
            putInt(sampleRate); putInt(sampleRate * 2); putShort(2); putShort(16)
            put("data".toByteArray()); putInt(数据字节)
        }.array()
        FileOutputStream(file).use { fos ->
            fos.write(头)
            val 数据 = ByteBuffer.allocate(数据字节).order(ByteOrder.LITTLE_ENDIAN)
            // The write after the semicolon runs once, after the loop has filled the buffer.
            for (s in 样本) 数据.putShort(s); fos.write(数据.array())
        }
    }

    /**
     * Accepts only RIFF/WAVE files whose channel count, sample rate and bit depth at offsets 22,
     * 24 and 34 give one channel, a positive rate and 16 bits. It reads the data size at offset
     * 40, matching the 44-byte layout 写wav produces, and returns the samples with the sample rate,
     * or null.
     */
    private fun 读wav(file: File): Pair<ShortArray, Int>? {
        if (!file.exists() || file.length() < 44) return null
        RandomAccessFile(file, "r").use { raf ->
            val 头 = ByteArray(44); raf.readFully(头)
            // 小端读 n 字节整数
            fun le(off: Int, n: Int): Int { var v = 0; for (i in n - 1 downTo 0) v = (v shl 8) or (头[off + i].toInt() and 0xFF); return v }
            if (String(头, 0, 4) != "RIFF" || String(头, 8, 4) != "WAVE") return null
            val channels = le(22, 2); val sampleRate = le(24, 4)
            val bits = le(34, 2)
            if (channels != 1 || bits != 16 || sampleRate <= 0) return null
            // Takes the smaller of the declared and actually present data bytes, then rounds down
            // to an even count so a trailing odd byte is dropped.
            val 长度 = minOf(le(40, 4), (raf.length() - 44).toInt())
            val buf = ByteArray(长度 - 长度 % 2); raf.readFully(buf)
            val arr = ShortArray(buf.size / 2)
            for (i in arr.indices) arr[i] = (((buf[i * 2 + 1].toInt() and 0xFF) shl 8) or (buf[i * 2].toInt() and 0xFF)).toShort()
            return arr to sampleRate
        }
    }
}
