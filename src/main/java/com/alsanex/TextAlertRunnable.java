/*
 * Shows a search error later from a TextView, a message and an AlertDialog. Kind 0 uses the
 * DetectSettingsActivity$4 method, and any other kind uses the SelfStudyActivity$10 method.
 */
package com.alsanex;

public final class TextAlertRunnable implements Runnable {
    public final int kind;

    public final android.widget.TextView view;

    public final String text;

    public final android.app.AlertDialog dialog;

    public TextAlertRunnable(android.widget.TextView view, String text, android.app.AlertDialog dialog, int kind) {
        this.kind = kind;
        this.view = view;
        this.text = text;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        android.widget.TextView view = this.view;
        android.app.AlertDialog dialog = this.dialog;
        String text = this.text;
        // Both methods take the same three arguments in the same order, so only kind decides which
        // screen's logic runs.
        switch (kind) {
            case 0:
                DetectSettingsActivity$4.invokeShowSearchError(view, text, dialog);
                return;
            default:
                SelfStudyActivity$10.showSearchError(view, text, dialog);
                return;
        }
    }
}
