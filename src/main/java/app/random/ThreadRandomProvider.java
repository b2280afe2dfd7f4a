/*
 * Serves random values from the calling thread's own ThreadLocalRandom, so no Random is shared
 * across threads. nextBoundedInt yields a value from 0 up to but excluding bound, and it throws
 * when bound is zero or negative.
 */
package app.random;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import app.checks.NullChecks;
import app.randoms.AbstractRandomSource;

public final class ThreadRandomProvider
extends AbstractRandomSource {
    @Override
    public final int nextBoundedInt(int bound) {
        return ThreadLocalRandom.current().nextInt(0, bound);
    }

    @Override
    public final Random getRandom() {
        ThreadLocalRandom threadLocalRandom = ThreadLocalRandom.current();
        NullChecks.checkNotNull(threadLocalRandom, "current()");
        return threadLocalRandom;
    }
}
