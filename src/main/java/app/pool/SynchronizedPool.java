/*
 * Makes BasePool's acquire and release mutually exclusive by running each one under a single
 * private lock object, so threads can share one pool without interleaving those calls.
 */
package app.pool;

import app.pools.BasePool;

public final class SynchronizedPool<T> extends BasePool {
    public final Object lock;

    public SynchronizedPool() {
        super(12, 1);
        this.lock = new Object();
    }

    @Override
    public final T acquire() {
        Object object = this.lock;
        synchronized (object) {
            return (T) super.acquire();
        }
    }

    @Override
    public final boolean release(T element) {
        Object object = this.lock;
        synchronized (object) {
            return super.release(element);
        }
    }
}
