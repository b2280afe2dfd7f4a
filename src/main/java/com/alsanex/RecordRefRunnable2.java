/*
 * Defers delivery of a String to a RecordRefActivity. Kind 0 routes it to onTextReceived, and any
 * other kind routes it to onTextResult.
 */
package com.alsanex;

// Passes a text value back to RecordRefActivity; kind selects the handler.
public final class RecordRefRunnable2 implements Runnable {
    public final int kind;
    public final RecordRefActivity activity;
    public final String text;

    /**
     * The string is handed on unchanged, including when it is null.
     */
    public RecordRefRunnable2(RecordRefActivity activity, String str, int i) {
        this.kind = i;
        this.activity = activity;
        this.text = str;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String str = this.text;
        RecordRefActivity activity = this.activity;
        switch (i) {
            case 0:
                RecordRefActivity.onTextReceived(activity, str);
                return;
            default:
                RecordRefActivity.onTextResult(activity, str);
                return;
        }
    }
}
