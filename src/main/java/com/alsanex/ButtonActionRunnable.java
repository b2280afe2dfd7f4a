/*
 * Defers one SelfStudyActivity button update: kind 0 calls updateButton and any other kind calls
 * resetButton on the stored button.
 */
package com.alsanex;

public final class ButtonActionRunnable implements Runnable {
    public final int kind;

    public final android.widget.Button button;

    public ButtonActionRunnable(android.widget.Button button, int kind) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Only the button is passed, so neither static method receives an activity reference from
        // here.
        android.widget.Button button = this.button;
        switch (kind) {
            case 0:
                SelfStudyActivity.updateButton(button);
                return;
            default:
                SelfStudyActivity.resetButton(button);
                return;
        }
    }
}
