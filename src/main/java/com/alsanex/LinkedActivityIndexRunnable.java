/*
 * Delivers a connection event that carries an int to a GattEventCallback when run. caseIndex 0
 * passes index to onWriteDone, and any other value passes it to onMtuNegotiated.
 */
package com.alsanex;

public final class LinkedActivityIndexRunnable implements Runnable {
    public final int caseIndex;
    public final GattEventCallback task;
    public final int index;

    public LinkedActivityIndexRunnable(GattEventCallback task, int index, int caseIndex) {
        this.caseIndex = caseIndex;
        this.task = task;
        this.index = index;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                GattEventCallback.onWriteDone(this.task, this.index);
                break;
            default:
                GattEventCallback.onMtuNegotiated(this.task, this.index);
                break;
        }
    }
}
