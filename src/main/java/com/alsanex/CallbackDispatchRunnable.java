/*
 * Carries a target and one argument to one of seven static handlers, spread across several
 * activities, chosen by a kind code when run() executes. The target is typed as KeyEvent.Callback,
 * so activities, dialogs and views all fit. Each case casts the target and the argument to the
 * types its handler expects.
 */
package com.alsanex;

import android.app.ProgressDialog;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.alsanex.net.BoxHttpApi;
import com.alsanex.photo.PhotoPreprocess;

import java.util.List;

public final class CallbackDispatchRunnable implements Runnable {
    public final KeyEvent.Callback target;
    public final Object argument;
    public final int kind;

    public CallbackDispatchRunnable(KeyEvent.Callback target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        // If a task's target or argument has other types than its kind expects, the cast here
        // throws ClassCastException. Any kind above 5, or a negative one, goes to onNotesDetected.
        switch (kind) {
            case 0:
                LoginActivity.invokeReadLicenseResult((LoginActivity) target, (BoxHttpApi.LicenseInfo) argument);
                return;
            case 1:
                PasswordResetActivity.onSendCodeError((PasswordResetActivity) target, (Exception) argument);
                return;
            case 2:
                PasswordResetActivity.runSendCodeRequest((PasswordResetActivity) target, (String) argument);
                return;
            case 3:
                PhotoOcrActivity.afterPreprocessAsync((PhotoOcrActivity) target, (PhotoPreprocess.Result) argument);
                return;
            case 4:
                // Here the target is a ProgressDialog and in kind 5 a WebView, not an activity.
                SelfStudyActivity.updateProgressDialog((ProgressDialog) target, (String) argument);
                return;
            case 5:
                SelfStudyActivity.postToWebView((WebView) target, (String) argument);
                return;
            default:
                SingScoreActivity.onNotesDetected((SingScoreActivity) target, (List) argument);
        }
    }
}
