/*
 * A command that moves a SideSheetBehavior to a fixed state. States 1 and 2 are refused with an
 * exception. When the sheet has no live view, the state goes straight to setStateInternal.
 * Otherwise a StateTask either runs at once or is posted to the sheet view when a layout pass is
 * pending and the view is attached.
 */
package app.sidesheet;

import android.view.View;
import android.view.ViewParent;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.command.ViewCommand;
import app.tasks.StateTask;
import app.text.StringConcat;
import app.view.ViewEntry;
import app.view.ViewSupport;

import java.lang.ref.Reference;
import java.util.WeakHashMap;

public final class SideSheetStateSetter
implements ViewCommand {
    public final SideSheetBehavior sheet;
    public final int state;

    @Override
    public final boolean applyStateWhenLaidOut(View view) {
        SideSheetBehavior sheet = this.sheet;
        int state = this.state;
        // The message names 1 as DRAGGING and 2 as SETTLING; both are rejected before any view
        // lookup.
        if (state == 1 || state == 2) {
            throw new IllegalArgumentException(StringConcat.concat(new StringBuilder("STATE_"), state == 1 ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        Reference reference = sheet.viewRef;
        if (reference != null && reference.get() != null) {
            View sheetView = (View) sheet.viewRef.get();
            Runnable runnable = new StateTask(state, 1, sheet);
            ViewParent viewParent = sheetView.getParent();
            boolean postLater;
            // Wait for the pending layout pass if the view is attached
            if (viewParent != null && viewParent.isLayoutRequested()) {
                WeakHashMap<View, ViewEntry> entries = ViewSupport.viewEntries;
                postLater = ViewSupport.Attachment.isAttached(sheetView);
            } else {
                postLater = false;
            }
            // Posting runs the task from the view's message queue after the current work, rather
            // than before the pending layout.
            if (postLater) {
                sheetView.post(runnable);
            } else {
                runnable.run();
            }
        } else {
            sheet.setStateInternal(state);
        }
        // The result is true on every path that does not throw.
        return true;
    }

    public SideSheetStateSetter(SideSheetBehavior sideSheetBehavior, int state) {
        this.sheet = sideSheetBehavior;
        this.state = state;
    }
}
