/*
 * Adapts RhythmStaffView.buildPath to a Function with a fixed scale. Each applied List becomes a
 * path at that scale, and input that is not a List fails the cast.
 */
package com.alsanex;

import java.util.List;
import java.util.function.Function;

public final class RhythmStaffFunction implements Function {
    public final float scale;

    public RhythmStaffFunction(float scale) {
        this.scale = scale;
    }

    @Override
    public Object apply(Object input) {
        return RhythmStaffView.buildPath(scale, (List) input);
    }
}
