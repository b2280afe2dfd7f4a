/*
 * Delivers a free-analysis failure message to its callback as a Runnable, with id choosing between
 * two ApiService failure dispatchers: 0 selects the Alt variant and any other value selects the
 * plain one.
 */
package com.alsanex;

public final class FreeAnalysisErrorTask implements Runnable {
    public final int id;
    public final ApiService.ApiFreeAnalysisCallback callback;
    public final String message;

    public FreeAnalysisErrorTask(ApiService.ApiFreeAnalysisCallback apiFreeAnalysisCallback, String str, int i) {
        this.id = i;
        this.callback = apiFreeAnalysisCallback;
        this.message = str;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.id != 0) {
            ApiService.dispatchFreeAnalysisFailure(this.callback, this.message);
        } else {
            ApiService.dispatchFreeAnalysisFailureAlt(this.callback, this.message);
        }
    }
}
