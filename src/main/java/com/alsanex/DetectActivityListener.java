/*
 * Forwards three callbacks to static DetectActivity methods, passing the stored activity along:
 * audio data from recording, the stop action from the spectrum view, and progress from offline
 * analysis.
 */
package com.alsanex;

import com.alsanex.audio.AudioRecorder;
import com.alsanex.audio.OfflineAnalyzer;
import com.alsanex.ui.SpectrumView;

public final class DetectActivityListener implements AudioRecorder.OnAudioDataListener, SpectrumView.OnStopListener, OfflineAnalyzer.OnProgressListener {
    public final DetectActivity activity;

    public DetectActivityListener(DetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAudioData(short[] samples, int count) {
        DetectActivity.forwardAudioData(activity, samples, count);
    }

    @Override
    public final void onProgress(int percent, String message) {
        // Here the activity goes second, after the percent, unlike the other two forwards where it
        // comes first.
        DetectActivity.updateLocalProgress(percent, activity, message);
    }

    @Override
    public final void onStop() {
        DetectActivity.stopRecordingFromButton(activity);
    }
}
