/*
 * Reads the file through OfflineAnalyzer and converts each window to 16-bit shorts for
 * YinPitchDetector. Only windows where a pitch was detected are kept, each stamped with its start
 * time.
 */
package com.alsanex.audio;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 参考音频分析：用 OfflineAnalyzer 读 WAV，按 2048 采样窗、512 步长逐帧跑 YIN，
 * 得到音高轮廓（时刻、频率、置信度），给 OfflineAnalyzer 当参考。
 */
public class AudioRefAnalyzer {

    /** 轮廓上的一点 */
    public static class PitchPoint implements Serializable {
        public double timeMs;
        public double frequency;
        public float confidence;
    }

    /** 随 Intent 传给检测页的参考数据 */
    public static class AudioRefData implements Serializable {
        public List<PitchPoint> pitchContour;
        public String sourceName;
    }

    private static final int WINDOW = 2048;

    /** 读不了（OfflineAnalyzer 读不出的 WAV、文件不存在）时返回 null；没有有声帧时返回空表 */
    public static List<PitchPoint> analyzePitchContour(String wavPath) {
        OfflineAnalyzer.WavData wav = new OfflineAnalyzer().readWav(new File(wavPath));
        // Unreadable input gives null, which is distinct from the empty list returned for a file
        // with no detected pitch.
        if (wav == null) return null;

        List<PitchPoint> contour = new ArrayList<>();
        YinPitchDetector yin = new YinPitchDetector(wav.sampleRate);
        short[] frame = new short[WINDOW];
        // Windows start every FRAME_STEP samples, and a tail shorter than 2048 samples is skipped.
        // A file under 2048 samples therefore yields an empty list.
        for (int off = 0; off + WINDOW <= wav.pcm.length; off += YinPitchDetector.FRAME_STEP) {
            // Each value is scaled by 32767 into the 16-bit range, so 1.0 becomes 32767. The frame
            // array is reused for every window.
            for (int i = 0; i < WINDOW; i++) frame[i] = (short) (wav.pcm[off + i] * 32767);
            YinPitchDetector.PitchResult r = yin.detectPitch(frame);
            if (!r.detected) continue;
            PitchPoint p = new PitchPoint();
            // Time is the window start. At 44100 Hz, an offset of 22050 samples is 500 ms.
            p.timeMs = off * 1000.0 / wav.sampleRate;
            p.frequency = r.frequency;
            p.confidence = (float) r.confidence;
            contour.add(p);
        }
        return contour;
    }
}
