/*
 * Adapts OfflineAnalyzer.getBarIndex to a raw ToIntFunction by casting each item to MeasureResult.
 */
package com.alsanex.audio;

import java.util.function.ToIntFunction;

public final class MeasureResultToIntFunction implements ToIntFunction {
    @Override
    public final int applyAsInt(Object item) {
        return OfflineAnalyzer.getBarIndex((OfflineAnalyzer.MeasureResult) item);
    }
}
