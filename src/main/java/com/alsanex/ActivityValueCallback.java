/*
 * Adapts a WebView value callback to one of two activities, chosen by the kind fixed at
 * construction, and hands the received value on as a String.
 */
package com.alsanex;

import android.webkit.ValueCallback;

public final class ActivityValueCallback implements ValueCallback {
    public final int kind;

    public final androidx.appcompat.app.AppCompatActivity activity;

    public ActivityValueCallback(androidx.appcompat.app.AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        int kind = this.kind;
        androidx.appcompat.app.AppCompatActivity activity = this.activity;
        // Only kind 0 reaches SelfStudyActivity. Any other kind treats the activity as a
        // SolfegeQuizActivity, and a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                SelfStudyActivity.onScriptResult(
                        (SelfStudyActivity) activity,
                        (String) value);
                return;
            default:
                ((SolfegeQuizActivity) activity).onQuizLayoutJson((String) value);
                return;
        }
    }
}
