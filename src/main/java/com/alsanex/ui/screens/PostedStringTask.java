/*
 * Runnable that hands a stored string to a bridge object; u5927u8c31u8868u6865 builds it with kind
 * 0 and posts it to its Handler.
 */
package com.alsanex.ui.screens;

public final class PostedStringTask
implements Runnable {
    public final int kind;
    public final Object target;
    public final String value;

    public PostedStringTask(Object target, String value, int kind) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String value = this.value;
        Object target = this.target;
        // Kind 0 casts target to u5927u8c31u8868u6865 and calls postScore; any other kind casts it
        // to 点谱桥 for dispatchTap.
        switch (kind) {
            default: {
                点谱桥.dispatchTap((点谱桥)target, value);
                return;
            }
            case 0:
        }
        u5927u8c31u8868u6865.postScore((u5927u8c31u8868u6865)target, value);
    }
}
