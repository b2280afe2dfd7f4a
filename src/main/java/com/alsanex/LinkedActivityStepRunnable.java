/*
 * Replays one connection lifecycle event on a GattEventCallback when run: 0 means connected, 1
 * disconnected, 2 a missing service, and any other index services ready. Because it is a Runnable,
 * the event can be posted to a different queue than the one that observed it.
 */
package com.alsanex;

public final class LinkedActivityStepRunnable implements Runnable {
    public final int caseIndex;
    public final GattEventCallback task;

    public LinkedActivityStepRunnable(GattEventCallback task, int caseIndex) {
        this.caseIndex = caseIndex;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                GattEventCallback.onConnected(this.task);
                break;
            case 1:
                GattEventCallback.onDisconnected(this.task);
                break;
            case 2:
                GattEventCallback.onServiceMissing(this.task);
                break;
            default:
                GattEventCallback.onServicesReady(this.task);
                break;
        }
    }
}
