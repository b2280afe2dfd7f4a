package com.alsanex;

import android.webkit.JavascriptInterface;

class RecordRefActivity$3 {
    final RecordRefActivity this$0;

    public RecordRefActivity$3(RecordRefActivity this$0) {
        this.this$0 = this$0;
    }

    /**
     * Debounce. Every scroll event cancels the pending settle callback and reschedules it, so it
     * runs only after scrolling has been quiet for 260 ms.
     */
    private void handleSheetScroll() {
        if (RecordRefActivity.getNotePanel(this$0) == null) return;
        RecordRefActivity.getHandler(this$0).removeCallbacks(RecordRefActivity.getPanelScrollSettle(this$0));
        RecordRefActivity.getHandler(this$0).postDelayed(RecordRefActivity.getPanelScrollSettle(this$0), 260);
    }

    private void handleNoteTap(int idx) {
        // Out-of-range indexes from the page are dropped before the tap is recorded or the editor
        // opens.
        if (idx < 0 || idx >= RecordRefActivity.getEditNotes(this$0).size()) return;
        RecordRefActivity.setLastTappedIdx(this$0, idx);
        RecordRefActivity.dispatchShowNoteEdit(this$0, idx);
    }

    private void handleBlankLongPress(int anchorIdx) {
        RecordRefActivity.dispatchInsertNoteAfter(this$0, anchorIdx);
    }

    @JavascriptInterface
    public void onSheetScroll(int scrollY) {
        this$0.runOnUiThread(() -> dispatchSheetScroll(this));
    }

    @JavascriptInterface
    public void onNoteTap(int idx) {
        this$0.runOnUiThread(new RecordRefIndexRunnable(this, idx, 1));
    }

    @JavascriptInterface
    public void onBlankLongPress(int anchorIdx) {
        this$0.runOnUiThread(new RecordRefIndexRunnable(this, anchorIdx, 0));
    }

    public static void dispatchSheetScroll(RecordRefActivity$3 listener) { listener.handleSheetScroll(); }
    public static void handleIndex(RecordRefActivity$3 listener, int idx) { listener.handleNoteTap(idx); }
    public static void applyIndex(RecordRefActivity$3 listener, int anchorIdx) { listener.handleBlankLongPress(anchorIdx); }
}
