/*
 * Takes a bar number as a raw Object, casts it to Integer, and builds a
 * ComparisonEngine.BarSummary from it.
 */
package com.alsanex.v2.engine;

import java.util.function.Function;

// 按小节号创建小节摘要
public final class BarSummaryFactory implements Function {
    @Override
    public final Object apply(Object o) {
        return new ComparisonEngine.BarSummary((Integer) o);
    }
}
