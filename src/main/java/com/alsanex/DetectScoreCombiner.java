/*
 * Binds five values from a beat-precision analysis, so a BiFunction caller supplies only the
 * remaining two: a Float and a boolean array.
 */
package com.alsanex;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

public final class DetectScoreCombiner implements BiFunction {
    public final List notes;
    public final float threshold;
    public final List expected;
    public final Map counts;
    public final Map tolerances;

    public DetectScoreCombiner(List notes, float threshold, ArrayList expected, Map counts, Map tolerances) {
        this.notes = notes;
        this.threshold = threshold;
        this.expected = expected;
        this.counts = counts;
        this.tolerances = tolerances;
    }

    @Override
    public final Object apply(Object value, Object flags) {
        return DetectActivity.lambda$analyzeBeatPrecision$5(this.notes, this.threshold, this.expected, this.counts, this.tolerances, (Float) value, (boolean[]) flags);
    }
}
