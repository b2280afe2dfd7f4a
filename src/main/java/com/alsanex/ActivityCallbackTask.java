/*
 * Packs a target and a single value into a Runnable, so work can be queued and later routed to one
 * of ten static handlers across several activities. The kind chosen at construction decides both
 * the handler and the types that target and value are cast to in run(), so the caller must pair
 * them correctly.
 */
package com.alsanex;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alsanex.music.MusicXmlImporter;
import com.alsanex.photo.PhotoPreprocess;

public final class ActivityCallbackTask implements Runnable {

    public final KeyEvent.Callback target;
    public final Object value;
    /**
     * Values 0 to 8 pick a specific handler; 9 and every other value fall through to
     * SingScoreActivity.writeRecordingLoop with a byte[] value.
     */
    public final int kind;

    public ActivityCallbackTask(KeyEvent.Callback callback, Object obj, int i) {
        this.kind = i;
        this.target = callback;
        this.value = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.value;
        KeyEvent.Callback callback = this.target;
        // The casts are unchecked until this point, so a mismatched target or value surfaces as
        // ClassCastException when the task runs, not when it is created.
        switch (i) {
            case 0:
                IndependentPracticeActivity.runPushRhythmToWeb((IndependentPracticeActivity) callback, (String) obj);
                return;
            case 1:
                LoginActivity.invokeReadLicenseAsync((LoginActivity) callback, (String) obj);
                return;
            case 2:
                MyScoreLibraryActivity.importFromUri((MyScoreLibraryActivity) callback, (Uri) obj);
                return;
            case 3:
                MyScoreLibraryActivity.finishImport((MyScoreLibraryActivity) callback, (MusicXmlImporter.Result) obj);
                return;
            case 4:
                PasswordResetActivity.onResetError((PasswordResetActivity) callback, (Exception) obj);
                return;
            case 5:
                PhotoOcrActivity.onPreprocessDone((PhotoOcrActivity) callback, (PhotoPreprocess.Result) obj);
                return;
            case 6:
                PhotoOcrActivity.processBitmapAsync((PhotoOcrActivity) callback, (Bitmap) obj);
                return;
            case 7:
                PhotoOcrActivity.showScanError((PhotoOcrActivity) callback, (String) obj);
                return;
            case 8:
                // Here the target is a WebView rather than an activity; KeyEvent.Callback is broad
                // enough to hold both, since View and Activity both implement it.
                SelfStudyActivity.applyToWebView((WebView) callback, (String) obj);
                return;
            default:
                SingScoreActivity.writeRecordingLoop((SingScoreActivity) callback, (byte[]) obj);
                return;
        }
    }
}
