/*
 * Routes clicks to one of three static handlers whose first three arguments come from the stored
 * owner, payload and extra. The owner is not always an activity: for kind 0 it is the AlertDialog
 * itself, and the payload is a boolean array, which counts as Serializable.
 */
package com.alsanex;

import android.view.View;

import java.io.Serializable;

public final class MultiTargetClickListener implements View.OnClickListener {
    public final Object owner;

    public final Serializable payload;

    public final Object extra;

    public final int kind;

    public MultiTargetClickListener(Object owner, Serializable payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(android.view.View view) {
        int kind = this.kind;
        Object extra = this.extra;
        Serializable payload = this.payload;
        Object owner = this.owner;
        // Kind 0 goes to the instrument picker's skipAndDismiss. Kind 1 goes to a
        // MusicBasicsActivity row with a String and a Class. Any other value opens a progress
        // record detail with a PracticeRecord extra.
        switch (kind) {
            case 0:
                InstrumentPickerDialog.skipAndDismiss(
                        (android.app.AlertDialog) owner,
                        (boolean[]) payload,
                        (InstrumentPickerDialog.Listener) extra,
                        view);
                return;
            case 1:
                MusicBasicsActivity.onRowClick(
                        (MusicBasicsActivity) owner,
                        (String) payload,
                        (Class) extra,
                        view);
                return;
            default:
                ProgressActivity.openRecordDetailFromClick(
                        (ProgressActivity) owner,
                        (String) payload,
                        (PracticeRecordManager.PracticeRecord) extra,
                        view);
                return;
        }
    }
}
