/*
 * Runnable that delivers one result value to a callback, with the code selecting both the receiver
 * and how the value is cast: a viewfinder error, a quota error, a recognize success, a recognize
 * request failure, or a page lookup failure.
 */
package com.alsanex.photo;

/** 按 code 把一个结果参数派发给对应回调的 Runnable。 */
public final class ResultDispatchRunnable implements Runnable {
    public final int code;
    public final Object target;
    /**
     * The argument's runtime type must match the code: String for 0, 3 and the default, Exception
     * for 1, and RecognizeResult for 2.
     */
    public final Object argument;
    public ResultDispatchRunnable(Object target, int code, Object argument) {
        this.code = code;
        this.target = target;
        this.argument = argument;
    }
    @Override
    public void run() {
        // Any code outside 0 to 3 falls through to the page-lookup failure, so the target must
        // then be a PageCb.
        switch (code) {
            case 0: PhotoLiveViewfinder$2.reportError(
                    (PhotoLiveViewfinder$2) target, (String) argument); break;
            case 1: PhotoOcrApi.notifyQuotaError(
                    (PhotoOcrApi.QuotaCb) target, (Exception) argument); break;
            case 2: PhotoOcrApi.notifyRecognizeOk(
                    (PhotoOcrApi.RecognizeCb) target, (PhotoOcrApi.RecognizeResult) argument); break;
            case 3: PhotoOcrApi.notifyRecognizeRequestFailed(
                    (PhotoOcrApi.RecognizeCb) target, (String) argument); break;
            default: PhotoOcrApi.notifyPageLookupFail(
                    (PhotoOcrApi.PageCb) target, (String) argument); break;
        }
    }
}
