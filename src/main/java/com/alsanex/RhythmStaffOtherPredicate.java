/*
 * Adapts RhythmStaffView.isTripletNote to IntPredicate by binding the view, so callers pass only
 * an index.
 */
package com.alsanex;

import java.util.function.IntPredicate;

public final class RhythmStaffOtherPredicate implements IntPredicate {
    public final RhythmStaffView view;

    public RhythmStaffOtherPredicate(RhythmStaffView view) {
        this.view = view;
    }

    @Override
    public final boolean test(int i) {
        return RhythmStaffView.isTripletNote(this.view, i);
    }
}
