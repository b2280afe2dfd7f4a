/*
 * Wraps ScoreLibrary.isStandard as a raw Predicate, casting each tested object to ScoreEntry.
 */
package com.alsanex.v2.model;

import java.util.function.Predicate;

/**
 * 乐谱条目谓词：委托 {@code ScoreLibrary.isStandard}。
 */
public final class EntryOrder implements Predicate {
    @Override public boolean test(Object e) {
        return ScoreLibrary.isStandard((ScoreLibrary.ScoreEntry) e);
    }
}
