/*
 * Defers one of two activity callbacks as a Runnable. The references and kind captured at
 * construction are cast back to concrete types inside run() and handed to a static handler, so
 * each kind must be built with arguments of the matching types.
 */
package com.alsanex;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.json.JSONObject;

public final class ActionTask implements Runnable {
    /**
     * 0 selects SettingsActivity$3.handleUpgradeSuccess; any other value selects
     * IndependentPracticeActivity.runPracticeUiWebLayout.
     */
    public final int kind;

    public final Object target;
    public final Object data;
    public final Object extra;
    public final KeyEvent.Callback callback;

    public ActionTask(Object obj, Object obj2, Object obj3, KeyEvent.Callback callback, int i) {
        this.kind = i;
        this.target = obj;
        this.data = obj2;
        this.extra = obj3;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int i = this.kind;
        KeyEvent.Callback callback = this.callback;
        Object obj = this.extra;
        Object obj2 = this.data;
        Object obj3 = this.target;
        switch (i) {
            case 0:
                // A target, data, extra or callback of the wrong type throws ClassCastException
                // here when the task runs, not when it is constructed.
                SettingsActivity$3.handleUpgradeSuccess((SettingsActivity$3) obj3, (JSONObject) obj2, (UserManager) obj, (AlertDialog) callback);
                return;
            default:
                IndependentPracticeActivity.runPracticeUiWebLayout((IndependentPracticeActivity) obj3, (boolean[]) obj2, (WebView) obj, (FrameLayout) callback);
                return;
        }
    }
}
