/*
 * Defers delivery of an int to a RecordRefActivity.SheetBridge. Kind 0 uses applyIndex, and any
 * other kind uses handleIndex.
 */
package com.alsanex;

// Passes an index value back to the RecordRefActivity callback; kind selects the handler.
public final class RecordRefIndexRunnable implements Runnable {
    public final int kind;
    public final RecordRefActivity.SheetBridge owner;
    public final int value;

    public RecordRefIndexRunnable(RecordRefActivity.SheetBridge owner, int value, int i) {
        this.kind = i;
        this.owner = owner;
        // Stored as a primitive, so the value fixed here is the one delivered, even if its source
        // changes afterwards.
        this.value = value;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int value = this.value;
        RecordRefActivity.SheetBridge owner = this.owner;
        switch (i) {
            case 0:
                RecordRefActivity.SheetBridge.applyIndex(owner, value);
                return;
            default:
                RecordRefActivity.SheetBridge.handleIndex(owner, value);
                return;
        }
    }
}
