/*
 * Defers a user-audio analysis failure notice to an ApiUserAudioCallback together with a path
 * string. caseIndex 0 routes it through dispatchAnalyzeUserAudioFailureAlt and any other value
 * through dispatchAnalyzeUserAudioFailure, both static on ApiService.
 */
package com.alsanex;

public final class UserAudioCallbackRunnable implements Runnable {
    public final int caseIndex;
    public final ApiService.ApiUserAudioCallback callback;
    public final String path;

    public UserAudioCallbackRunnable(ApiService.ApiUserAudioCallback callback, String path, int caseIndex) {
        this.caseIndex = caseIndex;
        this.callback = callback;
        this.path = path;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                ApiService.dispatchAnalyzeUserAudioFailureAlt(this.callback, this.path);
                break;
            default:
                ApiService.dispatchAnalyzeUserAudioFailure(this.callback, this.path);
                break;
        }
    }
}
