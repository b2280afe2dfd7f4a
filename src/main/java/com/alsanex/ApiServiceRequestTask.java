/*
 * Defers one of two paged ApiService requests as a Runnable, passing the page index and string key
 * to the chosen static dispatcher along with the callback.
 */
package com.alsanex;

public final class ApiServiceRequestTask implements Runnable {
    public final ApiService service;
    public final int pageIndex;
    public final ApiService.ApiCallback callback;
    public final String key;
    public final int kind;

    /**
     * With the int before the key, this constructor sets kind 0, so run() calls
     * dispatchGetAudioByPlan.
     */
    public ApiServiceRequestTask(ApiService service, int pageIndex, String key, ApiService.ApiCallback callback) {
        kind = 0;
        this.service = service;
        this.pageIndex = pageIndex;
        this.key = key;
        this.callback = callback;
    }

    /**
     * Takes the same values with the key first, and that order alone selects kind 1,
     * dispatchGetAssignmentDetail. Swapping the arguments at a call site changes which request
     * runs.
     */
    public ApiServiceRequestTask(ApiService service, String key, int pageIndex, ApiService.ApiCallback callback) {
        kind = 1;
        this.service = service;
        this.key = key;
        this.pageIndex = pageIndex;
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                ApiService.dispatchGetAudioByPlan(service, pageIndex, key, callback);
                return;
            default:
                ApiService.dispatchGetAssignmentDetail(service, pageIndex, key, callback);
        }
    }
}
