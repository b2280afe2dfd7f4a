/*
 * Finds note onsets by spectral flux, which is the summed rise of each magnitude bin between
 * consecutive 1024-sample Hann-windowed frames. detectOnset checks one live window against the
 * spectrum kept from the previous call and applies a fixed threshold. detectAllOnsets slides
 * frames 512 samples apart over a float recording, sets a threshold from the mean and peak flux,
 * and returns spaced local peaks in milliseconds. Both methods read and update prevMagnitude, so a
 * batch run leaves the live history holding the batch's last frame.
 */
package com.alsanex.audio;

import java.util.ArrayList;

/**
 * 起音检测器 - 基于谱通量（Spectral Flux）算法
 */
public class OnsetDetector {
    
    /**
     * Must stay a power of two, because the FFT's bit-reversal and butterfly stages halve and
     * double it.
     */
    private static final int FFT_SIZE = 1024;
    private static final int HOP_SIZE = 512;  // FFT_SIZE / 2
    private static final double THRESHOLD = 0.5;  // 检测阈值
    private static final double BATCH_THRESHOLD = 0.3;  // 批处理阈值
    
    /**
     * Holds FFT_SIZE / 2 + 1 = 513 bins; because it starts at zero, the first frame's whole
     * magnitude counts as flux.
     */
    private double[] prevMagnitude;
    private int sampleRate;
    
    public OnsetDetector() {
        sampleRate = 44100;
        prevMagnitude = new double[FFT_SIZE / 2 + 1];
    }
    
    public OnsetDetector(int sampleRate) {
        this.sampleRate = sampleRate;
        prevMagnitude = new double[FFT_SIZE / 2 + 1];
    }
    
    /**
     * 实时检测是否起音
     * 
     * @param samples 当前FFT窗口的音频样本
     * @return 检测到起音返回 0.0，否则返回 -1.0
     */
    public double detectOnset(short[] samples) {
        // Only the first FFT_SIZE samples are used; a shorter array is zero-padded.
        double[] spectrum = computeSpectrum(samples);
        
        // 计算谱通量（只考虑正变化）
        double flux = 0;
        for (int i = 0; i < spectrum.length; i++) {
            double diff = spectrum[i] - prevMagnitude[i];
            if (diff > 0) {
                flux += diff;
            }
        }
        
        // Without this copy, every later call would compare against zeros.
        System.arraycopy(spectrum, 0, prevMagnitude, 0, spectrum.length);
        
        return flux > THRESHOLD ? 0.0 : -1.0;
    }
    
    /**
     * 离线批量检测起音位置
     * 用于分析录音中的所有起音时间
     */
    public float[] detectAllOnsets(float[] samples, int sampleRate) {
        this.sampleRate = sampleRate;
        ArrayList<Float> onsets = new ArrayList<>();
        
        if (samples == null || samples.length < FFT_SIZE) {
            return new float[0];
        }
        
        // 重置状态
        reset();
        prevMagnitude = new double[FFT_SIZE / 2 + 1];
        
        // 计算总帧数
        int frameCount = (samples.length - FFT_SIZE) / HOP_SIZE;
        // 2048 samples give (2048 - 1024) / 512 = 2 frames; samples after the last whole frame are
        // not analysed, and at least 3 frames are needed before any peak can qualify.
        if (frameCount <= 0) return new float[0];
        
        // 计算每帧的谱通量
        double[] flux = new double[frameCount];
        double fluxSum = 0;
        double maxFlux = 0;
        
        for (int f = 0; f < frameCount; f++) {
            int offset = f * HOP_SIZE;
            double[] spectrum = computeSpectrumFromFloat(samples, offset);
            
            double frameFlux = 0;
            for (int i = 0; i < spectrum.length; i++) {
                double diff = spectrum[i] - prevMagnitude[i];
                if (diff > 0) frameFlux += diff;
            }
            
            flux[f] = frameFlux;
            if (frameFlux > maxFlux) maxFlux = frameFlux;
            prevMagnitude = spectrum;
        }
        
        // 计算平均通量
        for (int f = 0; f < frameCount; f++) {
            fluxSum += flux[f];
        }
        // frameCount is positive here, so the division is defined; with a mean of 2 and a peak of
        // 12, the threshold below becomes 2 + 10 × 0.15 = 3.5.
        double avgFlux = fluxSum / frameCount;
        
        // 动态阈值：平均值 + (最大值 - 平均值) * 15%
        double threshold = avgFlux + (maxFlux - avgFlux) * 0.15;
        
        // 峰值检测：起音间隔至少50ms，避免重复检测同一音符
        int minGapSamples = sampleRate / 20;  // 50ms 对应的采样数
        // Integer division rounds down: at 44100 Hz, 2205 samples give 4 frames, about 46 ms.
        int minFrameGap = minGapSamples / HOP_SIZE;  // 最小帧间隔
        // Starts far enough below zero that the first candidate frame passes the gap test.
        int lastOnsetFrame = -minGapSamples;
        
        // The first and last frames are skipped because each candidate needs two neighbours; the
        // strict left and non-strict right comparisons report only the first frame of a
        // flat-topped peak.
        for (int f = 1; f < frameCount - 1; f++) {
            // 通量高于阈值 + 局部最大值 + 不与上一个起音太近
            if (flux[f] > threshold && 
                flux[f] > flux[f-1] && 
                flux[f] >= flux[f+1] &&
                (f - lastOnsetFrame) >= minFrameGap) {
                // Reports the middle of the window, frame start plus HOP_SIZE: frame 10 at 44100
                // Hz gives (5120 + 512) / 44100 × 1000 ≈ 127.7 ms.
                float onsetMs = (f * HOP_SIZE + HOP_SIZE) / (float) sampleRate * 1000;
                onsets.add(onsetMs);
                lastOnsetFrame = f;
            }
        }
        
        float[] result = new float[onsets.size()];
        for (int i = 0; i < onsets.size(); i++) {
            result[i] = onsets.get(i);
        }
        return result;
    }
    
    /**
     * 从float数组计算频谱
     */
    private double[] computeSpectrumFromFloat(float[] samples, int offset) {
        double[] windowed = new double[FFT_SIZE];
        for (int i = 0; i < FFT_SIZE; i++) {
            if (offset + i < samples.length) {
                // Hann weight; float samples keep their own scale, while the short path divides by
                // 32768.
                double window = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FFT_SIZE - 1));
                windowed[i] = samples[offset + i] * window;
            } else {
                windowed[i] = 0;
            }
        }
        return fftMagnitude(windowed);
    }
    
    /**
     * 计算频谱幅度
     */
    private double[] computeSpectrum(short[] samples) {
        double[] windowed = new double[FFT_SIZE];
        
        // 应用汉宁窗
        for (int i = 0; i < FFT_SIZE && i < samples.length; i++) {
            double window = 0.5 - 0.5 * Math.cos(2 * Math.PI * i / (FFT_SIZE - 1));
            windowed[i] = (samples[i] / 32768.0) * window;
        }
        
        return fftMagnitude(windowed);
    }
    
    /**
     * FFT频谱计算（Cooley-Tukey算法）
     */
    private static double[] fftMagnitude(double[] input) {
        int n = FFT_SIZE;
        double[] real = new double[n];
        double[] imag = new double[n];
        System.arraycopy(input, 0, real, 0, n);
        
        // 位反转排列
        int j = 0;
        // Bit-reversal reorder so the butterflies can work in place.
        for (int i = 1; i < n; i++) {
            int bit = n >> 1;
            while ((j & bit) != 0) { j ^= bit; bit >>= 1; }
            j ^= bit;
            if (i < j) {
                double t = real[i]; real[i] = real[j]; real[j] = t;
                t = imag[i]; imag[i] = imag[j]; imag[j] = t;
            }
        }
        
        // FFT蝶形运算
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            double wReal = Math.cos(angle);
            double wImag = Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                double wrCur = 1.0, wiCur = 0.0;
                for (int k = 0; k < len / 2; k++) {
                    int uIdx = i + k, vIdx = i + k + len / 2;
                    double uReal = real[uIdx], uImag = imag[uIdx];
                    double vReal = real[vIdx] * wrCur - imag[vIdx] * wiCur;
                    double vImag = real[vIdx] * wiCur + imag[vIdx] * wrCur;
                    real[vIdx] = uReal - vReal; imag[vIdx] = uImag - vImag;
                    real[uIdx] = uReal + vReal; imag[uIdx] = uImag + vImag;
                    double nr = wrCur * wReal - wiCur * wImag;
                    wiCur = wrCur * wImag + wiCur * wReal;
                    wrCur = nr;
                }
            }
        }
        
        // 计算幅度谱（只取前一半）
        double[] magnitude = new double[FFT_SIZE / 2 + 1];
        // Real input gives mirrored upper bins, so bins 0 to 512 hold all the information and
        // match prevMagnitude's length.
        for (int i = 0; i <= FFT_SIZE / 2; i++) {
            magnitude[i] = Math.sqrt(real[i] * real[i] + imag[i] * imag[i]);
        }
        return magnitude;
    }
    
    /**
     * Zeroes the history in place, so the next detectOnset call treats its whole spectrum as a
     * rise.
     */
    public void reset() {
        if (prevMagnitude != null) {
            for (int i = 0; i < prevMagnitude.length; i++) {
                prevMagnitude[i] = 0;
            }
        }
    }
}
