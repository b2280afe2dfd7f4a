/*
 * Carries a string to RecordRefActivity so that a sheet update can run later. Kind 0 reloads the
 * sheet result with it, and any other kind focuses a sheet note.
 */
package com.alsanex;

public final class RecordRefStringRunnable implements Runnable {
    public final int kind;

    public final RecordRefActivity activity;

    /**
     * Passed on as given; this class does not check it for null or empty.
     */
    public final String text;

    public RecordRefStringRunnable(RecordRefActivity activity, String text, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String text = this.text;
        RecordRefActivity activity = this.activity;
        switch (kind) {
            case 0:
                RecordRefActivity.dispatchReloadSheetResult36(activity, text);
                return;
            default:
                RecordRefActivity.relaySheetFocusNote(activity, text);
                return;
        }
    }
}
