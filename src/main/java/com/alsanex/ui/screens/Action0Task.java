/*
 * Runnable that passes its stored action to one of two static functions, picked by kind.
 */
package com.alsanex.ui.screens;

public final class Action0Task
implements Runnable {
    public final x6.a_2 action;
    public final int kind;

    public Action0Task(x6.a_2 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        x6.a_2 action = this.action;
        // Kind 0 falls out of the switch to notifyFinished; any other value, such as 1 or -1,
        // takes the default branch instead.
        switch (kind) {
            default: {
                u7ec3u4e60u8ba1u5212u9875Kt.runOnMainThread$lambda$0(action);
                return;
            }
            case 0:
        }
        u64adu653eu6df7u97f3.notifyFinished(action);
    }
}
