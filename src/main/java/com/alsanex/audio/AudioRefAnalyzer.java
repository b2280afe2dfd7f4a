package com.alsanex.audio;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 参考音频分析：读 16 位 PCM WAV，按 2048 采样窗、512 步长逐帧跑 YIN，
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

    /** 读不了（不是 PCM16 WAV、文件不存在）时返回 null；没有有声帧时返回空表 */
    public static List<PitchPoint> analyzePitchContour(String wavPath) {
        short[] pcm;
        int sampleRate;
        try (DataInputStream in = new DataInputStream(new FileInputStream(new File(wavPath)))) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4)) || !"WAVE".equals(new String(head, 8, 4))) return null;
            int channels = 1, bits = 16;
            sampleRate = 0;
            pcm = null;
            byte[] chunk = new byte[8];
            while (pcm == null) {
                in.readFully(chunk);
                String id = new String(chunk, 0, 4);
                int size = le32(chunk, 4);
                byte[] body = new byte[size];
                in.readFully(body);
                if (size % 2 == 1) in.skipBytes(1);
                if ("fmt ".equals(id)) {
                    channels = le16(body, 2);
                    sampleRate = le32(body, 4);
                    bits = le16(body, 14);
                } else if ("data".equals(id)) {
                    if (bits != 16 || sampleRate <= 0 || channels < 1) return null;
                    int frames = size / (2 * channels);
                    pcm = new short[frames];
                    for (int i = 0; i < frames; i++) {
                        int sum = 0;
                        for (int c = 0; c < channels; c++) sum += (short) le16(body, (i * channels + c) * 2);
                        pcm[i] = (short) (sum / channels);
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }

        List<PitchPoint> contour = new ArrayList<>();
        YinPitchDetector yin = new YinPitchDetector(sampleRate);
        short[] frame = new short[WINDOW];
        for (int off = 0; off + WINDOW <= pcm.length; off += YinPitchDetector.FRAME_STEP) {
            System.arraycopy(pcm, off, frame, 0, WINDOW);
            YinPitchDetector.PitchResult r = yin.detectPitch(frame);
            if (!r.detected) continue;
            PitchPoint p = new PitchPoint();
            p.timeMs = off * 1000.0 / sampleRate;
            p.frequency = r.frequency;
            p.confidence = (float) r.confidence;
            contour.add(p);
        }
        return contour;
    }

    private static int le16(byte[] b, int off) {
        return (b[off] & 0xFF) | ((b[off + 1] & 0xFF) << 8);
    }

    private static int le32(byte[] b, int off) {
        return le16(b, off) | (le16(b, off + 2) << 16);
    }
}
