/*
 * Raw Predicate holding one key; each tested object is cast to ScoreEntry and checked against that
 * key by ScoreLibrary.matchesId.
 */
package com.alsanex.v2.model;

import java.util.function.Predicate;

/** 按 key 匹配乐谱条目的谓词。 */
public final class IdMatcher implements Predicate {
    public final String key;
    public IdMatcher(String key) {
        this.key = key;
    }

    @Override public boolean test(Object e) {
        return ScoreLibrary.matchesId(key, (ScoreLibrary.ScoreEntry) e);
    }
}
