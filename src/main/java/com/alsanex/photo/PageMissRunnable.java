/*
 * Runnable that calls miss() on the page callback it holds; the code is stored, but both switch
 * branches make the same call, so every code behaves the same.
 */
package com.alsanex.photo;

/** 调用 {@link PhotoOcrApi.PageCb#miss()} 的 Runnable;各 code 行为相同。 */
public final class PageMissRunnable implements Runnable {
    public final int code;
    public final PhotoOcrApi.PageCb target;
    public PageMissRunnable(PhotoOcrApi.PageCb cb, int code) {
        this.code = code;
        this.target = cb;
    }
    @Override
    public void run() {
        switch (code) {
            case 0: target.miss(); break;
            default: target.miss(); break;
        }
    }
}
