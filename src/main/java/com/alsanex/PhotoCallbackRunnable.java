/*
 * Defers either background processing of a picked image in PhotoOcrActivity (caseIndex 0, where
 * uri is a Uri) or a quota-failure notice to a PhotoOcrApi.QuotaCb (any other index, where uri is
 * a String). The field is typed Comparable because both Uri and String implement it.
 */
package com.alsanex;

import android.net.Uri;

import com.alsanex.photo.PhotoOcrApi;

public final class PhotoCallbackRunnable implements Runnable {
    public final int caseIndex;
    public final Object target;
    public final Comparable uri;
    public final boolean flag;

    public PhotoCallbackRunnable(Object target, Comparable uri, boolean flag, int caseIndex) {
        this.caseIndex = caseIndex;
        this.target = target;
        this.uri = uri;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                PhotoOcrActivity.processUriInBackground((PhotoOcrActivity) this.target, (Uri) this.uri, this.flag);
                break;
            default:
                ((PhotoOcrApi.QuotaCb) this.target).fail((String) this.uri, this.flag);
                break;
        }
    }
}
