package com.alsanex.audio;

import java.util.function.ToDoubleFunction;

public final class NoteEventToDoubleFunction implements ToDoubleFunction {
    @Override
    public final double applyAsDouble(Object item) {
        return OfflineAnalyzer.getStartTimeMs((OfflineAnalyzer.NoteEvent) item);
    }
}
