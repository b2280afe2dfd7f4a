package com.alsanex;

import com.alsanex.v2.engine.ComparisonEngine;
import com.alsanex.v2.engine.TeacherReferenceRecorder;

import java.util.List;

/**
 * Listener for the reference recorder. onProgress and onError post their work to the activity's
 * handler, so status and button updates run on that handler's thread. onReferenceReady calls
 * straight through on whatever thread invoked it.
 */
class RecordRefActivity$1 implements TeacherReferenceRecorder.OnReferenceReadyListener {
    final RecordRefActivity this$0;

    public RecordRefActivity$1(RecordRefActivity this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onReferenceReady(List<ComparisonEngine.ReferenceNote> notes, int bpm) {
        RecordRefActivity.dispatchSaveToLibrary(this$0, notes, bpm);
    }

    @Override
    public void onProgress(String msg) {
        RecordRefActivity.getHandler(this$0).post(() -> dispatchProgress(this, msg));
    }

    @Override
    public void onError(String error) {
        RecordRefActivity.getHandler(this$0).post(() -> dispatchError(this, error));
    }

    /**
     * Static entry points that the posted runnables use to reach the private handlers.
     */
    public static void dispatchProgress(RecordRefActivity$1 listener, String msg) { listener.showProgress(msg); }
    public static void dispatchError(RecordRefActivity$1 listener, String error) { listener.showError(error); }

    /**
     * Re-enables the record button and restores its label, so recording can be started again after
     * an error.
     */
    private void showError(String msg) {
        RecordRefActivity.getTvStatus(this$0).setText("❌ " + msg);
        RecordRefActivity.getBtnRecord(this$0).setEnabled(true);
        RecordRefActivity.getBtnRecord(this$0).setText("🔴 开始录音");
    }

    private void showProgress(String msg) {
        RecordRefActivity.getTvStatus(this$0).setText(msg);
    }
}
