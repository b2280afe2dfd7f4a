/*
 * Adapts RhythmStaffView.isBeamableNote to IntPredicate, testing the note at each index against
 * the view fixed at construction.
 */
package com.alsanex;

import java.util.function.IntPredicate;

public final class RhythmStaffIndexPredicate implements IntPredicate {
    public final RhythmStaffView view;

    public RhythmStaffIndexPredicate(RhythmStaffView view) {
        this.view = view;
    }

    @Override
    public final boolean test(int i) {
        return RhythmStaffView.isBeamableNote(this.view, i);
    }
}
