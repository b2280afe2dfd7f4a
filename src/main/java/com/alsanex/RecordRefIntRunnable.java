/*
 * Passes two ints to RecordRefActivity later. Kind 0 relays a configuration change, and any other
 * kind updates a range.
 */
package com.alsanex;

public final class RecordRefIntRunnable implements Runnable {
    public final int kind;

    public final RecordRefActivity activity;

    public final int first;

    public final int second;

    public RecordRefIntRunnable(RecordRefActivity activity, int first, int second, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        RecordRefActivity activity = this.activity;
        int second = this.second;
        int first = this.first;
        // first and second keep their order in both calls, so a caller that swaps them reverses
        // what updateRange receives.
        switch (kind) {
            case 0:
                RecordRefActivity.relayConfigurationChanged(activity, first, second);
                return;
            default:
                RecordRefActivity.updateRange(activity, first, second);
                return;
        }
    }
}
