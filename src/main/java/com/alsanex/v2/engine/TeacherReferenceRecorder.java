/*
 * Records mono 16-bit microphone audio to a WAV file and turns it into a list of reference notes
 * with a tempo. startRecording opens the recorder and starts a thread that streams PCM to disk
 * until stopRecording clears the flag. That thread then patches the WAV sizes and starts a second
 * thread for analysis. Analysis finds per-frame MIDI pitches with YIN and note starts with an
 * onset detector, then picks a BPM and quantization tier. It cuts notes by onsets, or by pitch
 * jumps when there are none, then cleans and bar-aligns them and reports through the listener from
 * background threads.
 */
package com.alsanex.v2.engine;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.alsanex.audio.OnsetDetector;
import com.alsanex.audio.YinPitchDetector;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherReferenceRecorder {
    
    /**
     * Every buffer size, time conversion and WAV header field in this class assumes this mono
     * 16-bit rate.
     */
    private static final int SAMPLE_RATE = 44100;

    /**
     * Window length passed to the octave-spike collapse over the smoothed MIDI sequence.
     */
    private static final int OCTAVE_SMOOTH_WIN = 5;
    
    public interface OnReferenceReadyListener {
        void onProgress(String message);
        void onReferenceReady(List<ComparisonEngine.ReferenceNote> notes, int bpm);
        void onError(String message);
    }
    
    private OnReferenceReadyListener listener;
    /**
     * Volatile because stopRecording on the caller's thread reads it while the recording thread
     * may null it in its finally block.
     */
    private volatile AudioRecord recorder;
    /**
     * Loop flag for the recording thread; set before the thread starts and cleared by
     * stopRecording.
     */
    private volatile boolean isRecording = false;
    private Thread recordThread;
    private String outputPath;
    /**
     * Values outside 21..240 make runAnalysis estimate the tempo from onsets instead.
     */
    private int userBpm = 80;
    private int usedBpm = 0;
    private int beatsPerMeasure = 4;
    private int beatUnit = 4;
    /**
     * Requested tier. Analysis may overwrite it when tier 8 is auto-promoted, so the change
     * persists into later analyses on this instance.
     */
    private int quantizeTier = 8;
    /**
     * Tier actually used by the most recent analysis, copied from quantizeTier after any
     * auto-promotion.
     */
    private int effectiveTier = 8;
    /**
     * One accepted YIN frame. timeMs and frameIndex both come from the window's starting sample,
     * so a frame at sample 882 has timeMs 20.
     */
    public static class PitchFrame {
        float timeMs;
        int midi;
        int frameIndex;

        private PitchFrame() {}
    }
    
    public void setListener(OnReferenceReadyListener listener) {
        this.listener = listener;
    }
    
    public void setUserBpm(int userBpm) { this.userBpm = userBpm; }
    
    public void setBeatsPerMeasure(int beats) {
        // Out-of-range values are silently ignored and the previous meter stays in effect.
        if (beats >= 2 && beats <= 16) this.beatsPerMeasure = beats;
    }
    
    public void setBeatUnit(int unit) { this.beatUnit = MeterMath.normalizeUnit(unit); }
    
    public int getBeatUnit() { return beatUnit; }
    
    public void setQuantizeTier(int tier) {
        this.quantizeTier = RhythmQuantizer.normalizeTier(tier);
    }
    
    public int getQuantizeTier() { return quantizeTier; }

    public int getEffectiveTier() { return effectiveTier; }
    
    public void startRecording(String path) {
        this.outputPath = path;
        // Requests a buffer of at least 4096 bytes and passes twice that to AudioRecord, giving it
        // slack while the thread reads 4096-sample chunks.
        int minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = Math.max(minBufferSize, 4096);
        
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        
        // On a failed init the recorder is released and nulled and the error is reported, so no
        // thread starts and stopRecording finds nothing to stop.
        if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
            recorder.release();
            recorder = null;
            if (listener != null) listener.onError("录音初始化失败");
            return;
        }
        
        // The flag must be true before the thread starts, or its loop would exit at once and write
        // an empty file.
        isRecording = true;
        recorder.startRecording();
        
        recordThread = new Thread(() -> runRecording(path));
        recordThread.start();
    }
    
    private void runRecording(String path) {
        // Takes a local copy of the recorder so a later startRecording that replaces the field
        // cannot redirect this thread's reads or release.
        AudioRecord rec = recorder;
        FileOutputStream fos = null;
        try {
            File wavFile = new File(path);
            // Throws if the path has no parent directory, which lands in the catch below and
            // reports an error.
            wavFile.getParentFile().mkdirs();
            fos = new FileOutputStream(wavFile);
            
            // Writes a placeholder header first; the real sizes are unknown until the loop ends.
            writeWavHeader(fos, 0, SAMPLE_RATE);
            
            short[] buffer = new short[4096];
            int totalSamples = 0;
            
            while (isRecording) {
                // Blocks until samples arrive; stopRecording's stop() makes this return so the
                // loop can see the cleared flag.
                int read = rec.read(buffer, 0, buffer.length);
                if (read > 0) {
                    // Converts each signed 16-bit sample to two little-endian bytes, low byte
                    // first, as WAV PCM requires.
                    byte[] bytes = new byte[read * 2];
                    for (int i = 0; i < read; i++) {
                        bytes[i*2] = (byte)(buffer[i] & 0xFF);
                        bytes[i*2+1] = (byte)((buffer[i] >> 8) & 0xFF);
                    }
                    fos.write(bytes);
                    totalSamples += read;
                }
            }
            
            // The stream must be closed before updateWavHeader reopens the file with
            // RandomAccessFile. The second close in finally is then a no-op.
            fos.close();
            
            // The header sizes are unknown until recording stops; patch them now.
            updateWavHeader(wavFile, totalSamples, SAMPLE_RATE);
            
            if (listener != null) listener.onProgress("录音完成，开始分析...");
            
            // Analysis runs on yet another thread, so this recording thread ends right after
            // starting it.
            analyzeRecording(wavFile.getAbsolutePath());
            
        } catch (Exception e) {
            if (listener != null) listener.onError("录音失败: " + e.getMessage());
        } finally {
            try { if (fos != null) fos.close(); } catch (Exception e) {}
            if (rec != null) {
                try { rec.release(); } catch (Exception e) {}
                // Only clears the shared field if no newer recorder has been stored since this
                // thread began.
                if (recorder == rec) recorder = null;
            }
        }
    }
    
    /**
     * Builds a 44-byte canonical PCM header: RIFF, fmt chunk of size 16, format 1, one channel,
     * given rate, 16 bits. The totalAudioLen argument is not written here. The RIFF size is a
     * large placeholder and the data size bytes 40..43 stay zero until updateWavHeader runs.
     */
    public static void writeWavHeader(FileOutputStream fos, int totalAudioLen, int sampleRate) throws IOException {
        byte[] header = new byte[44];
        
        header[0] = 'R'; header[1] = 'I'; header[2] = 'F'; header[3] = 'F';
        header[4] = (byte)0xFF; header[5] = (byte)0xFF; header[6] = (byte)0xFF; header[7] = (byte)0x7F;
        header[8] = 'W'; header[9] = 'A'; header[10] = 'V'; header[11] = 'E';
        header[12] = 'f'; header[13] = 'm'; header[14] = 't'; header[15] = ' ';
        header[16] = 16; header[17] = 0; header[18] = 0; header[19] = 0;
        header[20] = 1; header[21] = 0;
        header[22] = 1; header[23] = 0;
        header[24] = (byte)(sampleRate & 0xFF);
        header[25] = (byte)((sampleRate >> 8) & 0xFF);
        header[26] = (byte)((sampleRate >> 16) & 0xFF);
        header[27] = (byte)((sampleRate >> 24) & 0xFF);
        // Mono 16-bit means 2 bytes per sample, so 44100 Hz gives 88200 bytes per second. Block
        // align at byte 32 is likewise 2.
        int byteRate = sampleRate * 2;
        header[28] = (byte)(byteRate & 0xFF);
        header[29] = (byte)((byteRate >> 8) & 0xFF);
        header[30] = (byte)((byteRate >> 16) & 0xFF);
        header[31] = (byte)((byteRate >> 24) & 0xFF);
        header[32] = 2; header[33] = 0;
        header[34] = 16; header[35] = 0;
        header[36] = 'd'; header[37] = 'a'; header[38] = 't'; header[39] = 'a';
        
        fos.write(header);
    }
    
    /**
     * Overwrites the two size fields in place. totalAudioLen is a sample count, not bytes. For
     * 44100 samples, dataSize is 88200 and the RIFF size is 88236, the 36 covering the header
     * bytes after the first 8.
     */
    public static void updateWavHeader(File wavFile, int totalAudioLen, int sampleRate) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(wavFile, "rw");
        int dataSize = totalAudioLen * 2;
        int fileSize = dataSize + 36;
        
        raf.seek(4);
        raf.write(le32(fileSize));
        raf.seek(40);
        raf.write(le32(dataSize));
        raf.close();
    }
    
    /**
     * Packs an int as four little-endian bytes for the WAV size fields.
     */
    private static byte[] le32(int v) {
        return new byte[]{(byte)(v & 0xFF), (byte)((v >> 8) & 0xFF), (byte)((v >> 16) & 0xFF), (byte)((v >> 24) & 0xFF)};
    }
    
    private void analyzeRecording(String wavPath) {
        new Thread(() -> runAnalysis(wavPath)).start();
    }

    private int estimateBpmFromOnsets(float[] onsets) {
        return RhythmQuantizer.estimateBpm(onsets, quantizeTier);
    }

    private static int frequencyToMidi(double frequency) {
        // Equal-tempered mapping with A4 = 440 Hz as MIDI 69: 12·log2(f/440)+69, rounded. 261.63
        // Hz gives log2 ≈ -0.75, so -9 and MIDI 60. Callers only pass 60..2000 Hz, so the log is
        // never of zero.
        return (int) Math.round(Math.log(frequency / 440.0) * 12.0 / Math.log(2.0)) + 69;
    }
    
    private void runAnalysis(String wavPath) {
        try {
            FileInputStream fis = new FileInputStream(wavPath);
            byte[] header = new byte[44];
            // Skips the 44-byte header written by this class; any other header layout would shift
            // the samples.
            fis.read(header);
            
            // Treats the remaining stream length as the PCM data size rather than reading the data
            // size field.
            int dataSize = fis.available();
            byte[] pcmData = new byte[dataSize];
            fis.read(pcmData);
            fis.close();
            
            int numSamples = dataSize / 2;
            short[] pcm = new short[numSamples];
            for (int i = 0; i < numSamples; i++) {
                // Reassembles little-endian samples: the low byte is masked to unsigned, while the
                // high byte is left signed so the shift carries the sign.
                pcm[i] = (short)((pcmData[i*2] & 0xFF) | (pcmData[i*2+1] << 8));
            }
            
            if (listener != null) listener.onProgress("分析音高中...");
            
            YinPitchDetector yinDetector = new YinPitchDetector(SAMPLE_RATE);
            yinDetector.setThreshold(0.2f);
            
            // 2205 samples is 50 ms and the 882-sample hop is 20 ms at 44100 Hz. The max with 2048
            // leaves the window at 2205.
            int windowSize = 2205;
            int hopSize = 882;
            windowSize = Math.max(windowSize, 2048);
            
            List<PitchFrame> frames = new ArrayList<PitchFrame>();
            
            int pos = 0;
            // Only full windows are analyzed, so a trailing partial window shorter than 2205
            // samples yields no frame.
            while (pos + windowSize < numSamples) {
                short[] frame = new short[windowSize];
                System.arraycopy(pcm, pos, frame, 0, windowSize);
                
                YinPitchDetector.PitchResult result = yinDetector.detectPitch(frame);
                // Keeps only confident detections (above 0.8) in the 60..2000 Hz band. Unvoiced or
                // noisy windows leave gaps in the frame timeline rather than zero entries.
                if (result != null && result.detected && result.confidence > 0.8f) {
                    if (result.frequency > 60 && result.frequency < 2000) {
                        PitchFrame pf = new PitchFrame();
                        pf.midi = frequencyToMidi(result.frequency);
                        pf.timeMs = (pos / (float) SAMPLE_RATE) * 1000f;
                        pf.frameIndex = pos;
                        frames.add(pf);
                    }
                }
                pos += hopSize;
            }
            
            // Replaces isolated octave jumps in the MIDI sequence using the neighbourhood window,
            // writing the result back into the same frames.
            if (OCTAVE_SMOOTH_WIN > 1 && frames.size() >= 3) {
                int[] raw = new int[frames.size()];
                for (int i = 0; i < frames.size(); i++) raw[i] = frames.get(i).midi;
                int[] smoothed = YinPitchDetector.collapseOctaveSpikes(raw, OCTAVE_SMOOTH_WIN);
                for (int i = 0; i < frames.size(); i++) frames.get(i).midi = smoothed[i];
            }
            
            if (listener != null) listener.onProgress("切分音符...");
            
            OnsetDetector onsetDet = new OnsetDetector(SAMPLE_RATE);
            float[] floatPcm = new float[numSamples];
            for (int i = 0; i < numSamples; i++) {
                // Scales samples to roughly -1..1 for the onset detector, dividing by 32768 so
                // -32768 maps exactly to -1.
                floatPcm[i] = pcm[i] / 32768.0f;
            }
            float[] onsets = onsetDet.detectAllOnsets(floatPcm, SAMPLE_RATE);
            
            List<float[]> notesFromOnsets = new ArrayList<float[]>();
            
            // Checked after onset detection, so an empty pitch track still pays for that pass
            // before failing.
            if (frames.isEmpty()) {
                if (listener != null) listener.onError("未检测到有效音符");
                return;
            }
            
            // Tempo choice: userBpm if it lies in 21..240, else an onset-based estimate in that
            // range, else a fallback. With userBpm 0 and an estimate of 300, neither passes and 80
            // is used.
            int bpm = userBpm;
            if (bpm <= 20 || bpm > 240) {
                int estimated = estimateBpmFromOnsets(onsets);
                if (estimated > 20 && estimated <= 240) {
                    bpm = estimated;
                } else {
                    bpm = userBpm > 20 ? userBpm : 80;
                }
            }
            usedBpm = bpm;
            // The check's result is kept for getLastBpmCheck; its message is only shown when it
            // suggests a different tempo.
            RhythmQuantizer.BpmCheck bc = RhythmQuantizer.checkBpm(onsets, bpm, quantizeTier);
            lastBpmCheck = bc;
            if (listener != null && bc != null && bc.suggestedBpm > 0) {
                listener.onProgress(bc.message);
            }
            // Only tier 8 is eligible for auto-promotion. When autoTier picks another tier, the
            // field is overwritten and the user is told which tier was used.
            if (quantizeTier == 8) {
                int ss16 = RhythmQuantizer.autoTier(onsets, RhythmQuantizer.countInAnchorMs(bpm, beatUnit),
                        bpm, beatsPerMeasure, beatUnit, quantizeTier);
                if (ss16 != quantizeTier) {
                    if (listener != null) listener.onProgress("检测到十六分音符：本曲已按 "
                            + RhythmQuantizer.tierName(ss16) + " 分析（可在核对页再改档位）");
                    quantizeTier = ss16;
                }
            }
            effectiveTier = quantizeTier;
            
            List<ComparisonEngine.ReferenceNote> noteList;
            // The count-in anchor ties beat 1 to a time in the recording, so bar and beat numbers
            // below line up with that count-in.
            float anchorMs = RhythmQuantizer.countInAnchorMs(bpm, beatUnit);
            // Onset-based segmentation is preferred. Segmentation by pitch jumps is the fallback
            // when the detector returns nothing.
            if (onsets != null && onsets.length > 0) {
       noteList = segmentByOnsets(frames, onsets, bpm, anchorMs);
            } else {
         noteList = segmentByPitchChange(frames, anchorMs);
            }
            
            if (noteList.isEmpty()) {
                if (listener != null) listener.onError("未能生成参考数据，请重录");
                return;
            }
            // Cleaning can remove every note, for example when all are shorter than the minimum
            // length, so emptiness is checked again.
            noteList = validateAndClean(noteList, bpm);
            if (noteList.isEmpty()) {
                if (listener != null) listener.onError("识别结果异常(音符过短/过多)，建议重录");
                return;
            }
            
            // Returns how many rest beats were inserted before a pickup first note; the progress
            // message shows the note's beat as that count plus one.
            int barA = BarConservation.prependLeadingRests(noteList, beatsPerMeasure, beatUnit, bpm);
            if (listener != null && barA > 0) {
                listener.onProgress("弱起：第 1 个音在第 " + (barA + 1) + " 拍，已补 " + barA + " 个前导休止符");
            }

            if (listener != null) {
                listener.onProgress("分析完成: " + noteList.size() + "个音, " + bpm + "BPM");
                // Delivered on the analysis thread; listeners that touch UI must hop threads
                // themselves.
                listener.onReferenceReady(noteList, bpm);
            }

        } catch (Exception e) {
            if (listener != null) listener.onError("分析失败: " + e.getMessage());
        }
    }

    private List<ComparisonEngine.ReferenceNote> segmentByOnsets(List<PitchFrame> frames, float[] onsets, int bpm) {
        return segmentByOnsets(frames, onsets, bpm, Float.NaN);
    }

    /**
     * Turns onset times into quantized notes. Count-in residue is dropped, and each onset gets its
     * most common nearby pitch. A missed stable first note may be prepended. Duplicate triggers
     * are filtered, each note ends at the last frame of its pitch before the next start, and
     * everything is snapped to the bar grid.
     */
    private List<ComparisonEngine.ReferenceNote> segmentByOnsets(List<PitchFrame> frames, float[] onsets, int bpm, float anchorMs) {
        List<ComparisonEngine.ReferenceNote> noteList = new ArrayList<ComparisonEngine.ReferenceNote>();
        // Milliseconds per beat: 120 BPM gives 500, so startBeat = onsetMs / 500.
        float ms4 = 60000f / bpm;
        RhythmQuantizer.SegParams _sp = RhythmQuantizer.segParams(bpm, quantizeTier);

        List<float[]> midiOnsetList = new ArrayList<float[]>();
        chordSuspectCount = 0;
        int _barExcluded = 0;
        for (float onsetTime : onsets) {
            if (RhythmQuantizer.isCountInResidue(onsetTime, anchorMs, bpm, quantizeTier)) {
                _barExcluded++;
                continue;
            }
            // Pitch is the mode of frames within ±150 ms. A result of 0 means no frames were near,
            // and that onset is discarded.
            int bestMidi = getBestMidiAround(frames, onsetTime, 150);
            if (bestMidi > 0) {
                // Counts onsets whose surrounding frames look like more than one pitch; they are
                // still kept as single notes.
                if (isPolyphonicAround(frames, onsetTime, 150)) chordSuspectCount++;
                midiOnsetList.add(new float[]{bestMidi, onsetTime});
            }
        }
        if (_barExcluded > 0) rawCandidateCount += _barExcluded;

        // A stable pitch well before the first onset is a first note the onset detector missed.
        if (!midiOnsetList.isEmpty() && frames.size() >= 3) {
            float firstOnsetMs = midiOnsetList.get(0)[1];
            int stableIdx = -1;
            // Finds the first pair of adjacent frames within one semitone, taken as the first
            // steady pitch.
            for (int k = 0; k + 1 < frames.size(); k++) {
                if (Math.abs(frames.get(k + 1).midi - frames.get(k).midi) <= 1) {
                    stableIdx = k;
                    break;
                }
            }
            if (stableIdx >= 0) {
                float leadMs = frames.get(stableIdx).timeMs;
                int leadMidi = frames.get(stableIdx).midi;
                // Prepends it only if it lies more than 120 ms before the first onset, within the
                // first 400 ms, and differs in pitch or precedes by over 150 ms. Frames steady on
                // MIDI 60 at 100 ms with a first onset on 60 at 300 ms qualify through the 200 ms
                // gap.
                if (leadMs < firstOnsetMs - 120f && leadMs <= 400f
                        && (Math.abs(leadMidi - (int) midiOnsetList.get(0)[0]) > 0 || firstOnsetMs - leadMs > 150f)) {
                    midiOnsetList.add(0, new float[]{leadMidi, leadMs});
                }
            }
        }

        // Reassigned here, so the total includes excluded count-in onsets plus any prepended lead
        // note.
        rawCandidateCount = midiOnsetList.size() + _barExcluded;

        int candN = midiOnsetList.size();
        float[] filtStart = new float[candN];
        int[] filtMidi = new int[candN];
        for (int i2 = 0; i2 < candN; i2++) {
            filtMidi[i2] = (int) midiOnsetList.get(i2)[0];
            filtStart[i2] = midiOnsetList.get(i2)[1];
        }
        // Returns one keep flag per candidate, index-aligned with the arrays built above.
        boolean[] keep = RhythmQuantizer.filterCandidates(filtMidi, filtStart, _sp);
        List<float[]> filtList = new ArrayList<float[]>();
        for (int i2 = 0; i2 < candN; i2++) {
            if (keep[i2]) filtList.add(midiOnsetList.get(i2));
        }
        splitMergedCount = candN - filtList.size();
        if (listener != null && splitMergedCount > 0) {
            listener.onProgress("已自动合并 " + splitMergedCount + " 处重复触发（原始候选 " + candN
                    + " → " + filtList.size() + " 个音）");
        }

        int keptN = filtList.size();
        int[] qMidi = new int[keptN];
        float[] qStart = new float[keptN];
        float[] qEnd = new float[keptN];
        for (int idx = 0; idx < keptN; idx++) {
            qMidi[idx] = (int) filtList.get(idx)[0];
            qStart[idx] = filtList.get(idx)[1];
            // The last note has no next start, so its end search runs to the end of the frames.
            float nextStartMs = idx + 1 < keptN ? filtList.get(idx + 1)[1] : Float.MAX_VALUE;
            // Yields -1 when no matching frame exists in the span; requantize receives that value
            // as the end.
            qEnd[idx] = lastFrameTimeOfPitch(frames, qMidi[idx], qStart[idx], nextStartMs);
        }
        RhythmQuantizer.QNote[] quantized = RhythmQuantizer.requantize(qMidi, qStart, qEnd, anchorMs, bpm,
                beatsPerMeasure, beatUnit, quantizeTier);
        for (RhythmQuantizer.QNote q : quantized) {
            ComparisonEngine.ReferenceNote note = new ComparisonEngine.ReferenceNote(
                q.midi, q.onsetMs / ms4, q.duration, q.bar, q.beatNo, 0);
            note.beatPos = q.beatPos;
            note.startMsMs = q.onsetMs;
            noteList.add(note);
        }
        return noteList;
    }

    private List<ComparisonEngine.ReferenceNote> segmentByPitchChange(List<PitchFrame> frames) {
        return segmentByPitchChange(frames, Float.NaN);
    }

    /**
     * Fallback segmentation: a new note starts whenever the pitch jumps by more than one semitone.
     * A slow slide of one semitone per frame therefore stays one note. Segments are filtered, and
     * bar and beat come from a running total of quantized durations rather than from onset times.
     */
    private List<ComparisonEngine.ReferenceNote> segmentByPitchChange(List<PitchFrame> frames, float anchorMs) {
        List<ComparisonEngine.ReferenceNote> noteList = new ArrayList<ComparisonEngine.ReferenceNote>();
        if (frames.isEmpty()) return noteList;

        int currentMidi = frames.get(0).midi;
        float segStart = frames.get(0).timeMs;
        List<float[]> segments = new ArrayList<float[]>();
        for (int i = 1; i < frames.size(); i++) {
            PitchFrame f = frames.get(i);
            if (Math.abs(f.midi - currentMidi) > 1) {
                segments.add(new float[]{currentMidi, segStart});
                currentMidi = f.midi;
                segStart = f.timeMs;
            }
        }
        segments.add(new float[]{currentMidi, segStart});

        // Uses the user tempo directly, falling back to 80 when it is outside 21..240, without the
        // onset estimate.
        int bpm = userBpm > 20 && userBpm <= 240 ? userBpm : 80;
        RhythmQuantizer.SegParams _env = RhythmQuantizer.segParams(bpm, quantizeTier);
        int segN = segments.size();
        int[] sMidi = new int[segN];
        float[] sStart = new float[segN], sEnd = new float[segN];
        for (int i = 0; i < segN; i++) {
            sMidi[i] = (int) segments.get(i)[0];
            sStart[i] = segments.get(i)[1];
            // The last segment has no successor, so its end for filtering is its start plus the
            // minimum note length.
            sEnd[i] = i + 1 < segN ? segments.get(i + 1)[1] : segments.get(i)[1] + _env.minNoteMs;
        }
        boolean[] sKeep = RhythmQuantizer.filterSegments(sMidi, sStart, sEnd, _env);
        java.util.List<float[]> kept = new java.util.ArrayList<float[]>();
        for (int i = 0; i < segN; i++) {
            if (sKeep[i]) kept.add(segments.get(i));
        }
        rawCandidateCount = segN;
        splitMergedCount = segN - kept.size();

        float ms4 = 60000f / bpm;
        float barLen = BarConservation.perQuarters(beatsPerMeasure, beatUnit);
        if (!(barLen > 0)) barLen = 4f;
        float lastSetMs = 0f;
        // Without a usable anchor the running beat count starts at 0, so the first kept note is
        // bar 1 beat 1.
        if (!kept.isEmpty() && RhythmQuantizer.hasAnchor(anchorMs)) {
            lastSetMs = RhythmQuantizer.onsetAbsBeat(kept.get(0)[1], anchorMs, bpm, quantizeTier);
        }
        for (int idx = 0; idx < kept.size(); idx++) {
            float[] seg = kept.get(idx);
            float midi = seg[0], startMs = seg[1];
            float durationMs;
            if (idx + 1 < kept.size()) {
                durationMs = kept.get(idx + 1)[1] - startMs;
            } else {
                float lastFrameTime = lastFrameTimeOfPitch(frames, (int) midi, startMs, Float.MAX_VALUE);
                if (lastFrameTime > startMs) {
                    durationMs = lastFrameTime - startMs;
                } else if (kept.size() > 1) {
                    durationMs = startMs - kept.get(idx - 1)[1];
                } else {
                    durationMs = ms4;
                }
            }
            // Durations are floored at the tier's minimum before snapping, so no note quantizes to
            // zero length.
            float dur = quantizeToStandard(Math.max(RhythmQuantizer.tierMinBeats(quantizeTier), durationMs / ms4));
            // Bar and beat come from the running beat total. With a 4-beat bar, 9.5 gives bar 3,
            // beatPos 1.5 and beat 2. The clamp keeps the beat inside the bar for fractional bar
            // lengths.
            int barNumber = (int) Math.floor(lastSetMs / barLen) + 1;
            float beatPos = lastSetMs - (barNumber - 1) * barLen;
            int beatNumber = (int) Math.floor(beatPos) + 1;
            if (beatNumber > barLen) beatNumber = (int) barLen;
            ComparisonEngine.ReferenceNote portability = new ComparisonEngine.ReferenceNote(
                (int) midi, startMs / ms4, dur, barNumber, beatNumber, 0);
            portability.beatPos = beatPos; portability.startMsMs = startMs;
            noteList.add(portability);
            // Advances by the quantized duration, so positions follow the rhythm grid rather than
            // measured times.
            lastSetMs += dur;
        }
        return noteList;
    }
    
    /**
     * Returns the time of the last frame within one semitone of midi in [startMs - 1 ms,
     * nextStartMs), or -1 if none. The early break relies on frames being in time order, as
     * runAnalysis builds them.
     */
    private static float lastFrameTimeOfPitch(List<PitchFrame> frames, int midi, float startMs, float nextStartMs) {
        float lastTime = -1;
        if (frames == null || frames.isEmpty()) return lastTime;
        for (PitchFrame f : frames) {
            if (f.timeMs < startMs - 1) continue;
            if (f.timeMs >= nextStartMs) break;
            if (Math.abs(f.midi - midi) <= 1) lastTime = f.timeMs;
        }
        return lastTime;
    }
    
    /**
     * Tallies frame pitches within the window and returns the most frequent. Ties keep whichever
     * came first in HashMap iteration order. Returns 0 when no frame is in range.
     */
    private int getBestMidiAround(List<PitchFrame> frames, float startMs, float windowMs) {
        Map<Integer, Integer> midiCounts = new HashMap<Integer, Integer>();
        for (PitchFrame f : frames) {
            if (Math.abs(f.timeMs - startMs) < windowMs) {
                midiCounts.put(f.midi, midiCounts.getOrDefault(f.midi, 0) + 1);
            }
        }
        int bestMidi = 0, bestCount = 0;
        for (Map.Entry<Integer, Integer> e : midiCounts.entrySet()) {
            if (e.getValue() > bestCount) { bestCount = e.getValue(); bestMidi = e.getKey(); }
        }
        return bestMidi;
    }
    
    /**
     * Collects the MIDI values of frames within the window, in two passes to size the array. It
     * then asks RhythmQuantizer whether they suggest a chord. Fewer than two frames can never
     * qualify.
     */
    private boolean isPolyphonicAround(List<PitchFrame> frames, float startMs, float windowMs) {
        int n0 = 0;
        for (PitchFrame f : frames) if (Math.abs(f.timeMs - startMs) < windowMs) n0++;
        if (n0 < 2) return false;
        int[] midiWin = new int[n0]; int idx = 0;
        for (PitchFrame f : frames) {
            if (Math.abs(f.timeMs - startMs) < windowMs) midiWin[idx++] = f.midi;
        }
        // Uses the same in-range-or-80 tempo rule as segmentByPitchChange, not the tempo analysis
        // chose.
        int bpm = userBpm > 20 && userBpm <= 240 ? userBpm : 80;
        return RhythmQuantizer.isPolyphonicSuspect(midiWin, RhythmQuantizer.segParams(bpm, quantizeTier));
    }
    
    /**
     * Result of the latest tempo check, readable after analysis completes.
     */
    private RhythmQuantizer.BpmCheck lastBpmCheck;
    public RhythmQuantizer.BpmCheck getLastBpmCheck() { return lastBpmCheck; }

    /**
     * Diagnostics from the latest segmentation: candidates before filtering, candidates removed as
     * duplicates, and onsets that looked chord-like.
     */
    private int rawCandidateCount = 0;
    private int splitMergedCount = 0;
    private int chordSuspectCount = 0;
    public int getRawCandidateCount() { return rawCandidateCount; }
    public int getSplitMergedCount() { return splitMergedCount; }
    public int getChordSuspectCount() { return chordSuspectCount; }

    /**
     * Single forward pass in note order. Notes shorter than minNoteMs are absorbed into the
     * previous kept note, or dropped if none exists yet. Close repeats are merged by the three
     * rules below. Merged durations are re-snapped to the tier grid.
     */
    private List<ComparisonEngine.ReferenceNote> validateAndClean(
            List<ComparisonEngine.ReferenceNote> notes, int bpm) {
        List<ComparisonEngine.ReferenceNote> cleaned = new ArrayList<ComparisonEngine.ReferenceNote>();
        float ms4 = 60000f / bpm;

        RhythmQuantizer.SegParams _ce = RhythmQuantizer.segParams(bpm, quantizeTier);
        for (ComparisonEngine.ReferenceNote note : notes) {
            // Converts beats back to milliseconds: at 120 BPM, 0.25 beats is 125 ms.
            float durMs = note.duration * ms4;
            if (durMs < _ce.minNoteMs) {
                if (!cleaned.isEmpty()) {
                    ComparisonEngine.ReferenceNote prev = cleaned.get(cleaned.size() - 1);
                    prev.duration = quantizeToStandard(prev.duration + note.duration);
                }
                continue;
            }
            if (cleaned.isEmpty()) { cleaned.add(note); continue; }
            ComparisonEngine.ReferenceNote prev = cleaned.get(cleaned.size() - 1);
            // The gap is measured start to start, so it includes the previous note's own length.
            float gapStart = note.startBeat - prev.startBeat;
            float gapMs = gapStart * ms4;
            int midiDiff = Math.abs(note.midi - prev.midi);
            // Merges same-pitch repeats, octave jumps and semitone wobbles, each under its own
            // time threshold from segParams.
            boolean merge =
                (midiDiff == 0 && gapMs < _ce.splitMergeMs) ||
                (midiDiff == 12 && gapMs < _ce.octaveMergeMs) ||
                (midiDiff <= 1 && gapMs < _ce.semitoneMergeMs);
            if (merge) {
                prev.duration = quantizeToStandard(prev.duration + note.duration);
                continue;
            }
            cleaned.add(note);
        }
        return cleaned;
    }

    private float quantizeToStandard(float dur) {
        return RhythmQuantizer.quantizeToStandard(dur, quantizeTier);
    }

    /**
     * Assumes a quarter-note beat unit.
     */
    public static List<ComparisonEngine.ReferenceNote> requantizeNotes(List<ComparisonEngine.ReferenceNote> notes,
            int sourceBpm, int targetBpm, int beatsPerMeasure, int tier) {
        return requantizeNotes(notes, sourceBpm, targetBpm, beatsPerMeasure, 4, tier);
    }

    /**
     * Re-snaps an existing note list to a new tempo and tier, keeping pitch, alter, staff, voice
     * and clef from each source note. Output is index-aligned with the input, one note per source
     * note. Tier 8 may be auto-promoted from the notes' stored onset times.
     */
    public static List<ComparisonEngine.ReferenceNote> requantizeNotes(List<ComparisonEngine.ReferenceNote> notes,
            int sourceBpm, int targetBpm, int beatsPerMeasure, int beatUnit, int tier) {
        List<ComparisonEngine.ReferenceNote> result = new ArrayList<ComparisonEngine.ReferenceNote>();
        if (notes == null || notes.isEmpty()) return result;

        int size = notes.size();
        int useTier;
        if (tier == 8) {
            float[] onsetMs = new float[size];
            for (int i = 0; i < size; i++) onsetMs[i] = notes.get(i).startMsMs;
            useTier = RhythmQuantizer.autoTier(onsetMs, Float.NaN, targetBpm <= 0 ? sourceBpm : targetBpm,
                    beatsPerMeasure, beatUnit, tier);
        } else {
            useTier = tier;
        }

        int[] midis = new int[size];
        float[] starts = new float[size];
        boolean allTimed = true;
        for (int i = 0; i < size; i++) {
            ComparisonEngine.ReferenceNote n = notes.get(i);
            midis[i] = n.midi;
            starts[i] = n.startMsMs;
            // A single start that is zero, negative or NaN makes every start synthetic, so real
            // and synthetic times are never mixed.
            if (!(starts[i] > 0f)) allTimed = false;
        }
        if (!allTimed) {
            // Without recorded onset times, lay the notes end to end by their durations.
            float beatMs = 60000f / RhythmQuantizer.clampBpm(sourceBpm > 0 ? sourceBpm : targetBpm);
            float beat = 0f;
            for (int i = 0; i < size; i++) {
                // Lays notes end to end at the source tempo, each lasting at least a quarter beat.
                // The +1 ms keeps every start positive. At 100 BPM (600 ms), durations 1 and 0.5
                // give starts of 1 and 601.
                starts[i] = beat * beatMs + 1f;
                beat += Math.max(0.25f, notes.get(i).duration);
            }
        }
        float beatMs = 60000f / RhythmQuantizer.clampBpm(sourceBpm > 0 ? sourceBpm : targetBpm);
        float[] ends = new float[size];
        for (int i = 0; i < size; i++) {
            // Ends use the same quarter-beat minimum, so each note spans at least 0.25 of a source
            // beat.
            ends[i] = Math.max(0.25f, notes.get(i).duration) * beatMs + starts[i];
        }

        ComparisonEngine.ReferenceNote first = notes.get(0);
        // Converts the first note's bar and beat position into an absolute beat from the start of
        // bar 1. The anchor is placed that many source beats before its onset, so bar numbering
        // survives the re-snap.
        float firstBarIndex = BarConservation.barOf(first) - 1;
        float barOffsetBeats = BarConservation.perQuarters(beatsPerMeasure, beatUnit) * firstBarIndex;
        float firstBeat = Math.max(0f, first.beatPos) + barOffsetBeats;
        float anchorMs = starts[0] > 0f ? starts[0] - firstBeat * beatMs : Float.NaN;
        RhythmQuantizer.QNote[] quantized = RhythmQuantizer.requantize(midis, starts, ends, anchorMs, targetBpm,
                beatsPerMeasure, beatUnit, useTier);

        float targetBeatMs = 60000f / RhythmQuantizer.clampBpm(targetBpm);
        for (int i = 0; i < size; i++) {
            ComparisonEngine.ReferenceNote src = notes.get(i);
            RhythmQuantizer.QNote q = quantized[i];
            ComparisonEngine.ReferenceNote note = new ComparisonEngine.ReferenceNote(
                q.midi, q.onsetMs / targetBeatMs, q.duration, q.bar, q.beatNo, src.alter);
            note.beatPos = q.beatPos;
            note.startMsMs = q.onsetMs;
            note.staff = src.staff;
            note.voice = src.voice;
            note.clef = src.clef;
            result.add(note);
        }
        return result;
    }

    public void stopRecording() {
        // Clears the flag before stopping, so that when the blocked read returns, the loop exits.
        // The release and header patch happen on the recording thread, not here.
        isRecording = false;
        AudioRecord rec = recorder;
        if (rec != null) {
            // Exceptions from stop are swallowed, since the recorder may already be stopped or
            // released by the recording thread.
            try { rec.stop(); } catch (Exception e) {}
        }
    }
}
