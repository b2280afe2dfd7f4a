/*
 * Packs the arguments of an ApiService audio analysis request so they can run later as a Runnable.
 * run passes the two strings, two ints and callback on unchanged; id 0 picks the free-analysis
 * dispatch and any other id picks the user-audio dispatch.
 */
package com.alsanex;

public final class AnalyzeUserAudioTask implements Runnable {
    public final int id;
    public final Object callback;
    public final String firstValue;
    public final ApiService service;
    public final String secondValue;
    public final int firstNumber;
    public final int secondNumber;

    /**
     * callback's runtime type must match id: ApiFreeAnalysisCallback for 0 and
     * ApiUserAudioCallback otherwise, or run throws ClassCastException.
     */
    public AnalyzeUserAudioTask(ApiService apiService, String str, String str2, int i, int i2, Object obj, int i3) {
        this.id = i3;
        this.service = apiService;
        this.firstValue = str;
        this.secondValue = str2;
        this.firstNumber = i;
        this.secondNumber = i2;
        this.callback = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.id != 0) {
            ApiService.dispatchAnalyzeUserAudio(this.service, this.firstValue, this.secondValue, this.firstNumber, this.secondNumber, (ApiService.ApiUserAudioCallback) this.callback);
        } else {
            ApiService.dispatchAnalyzeUserAudioFree(this.service, this.firstValue, this.secondValue, this.firstNumber, this.secondNumber, (ApiService.ApiFreeAnalysisCallback) this.callback);
        }
    }
}
