/*
 * Holds every argument of one batch-assign request in final fields so the call can run later, on
 * whatever thread executes this Runnable. run passes the fields unchanged, in constructor order,
 * to ApiService.dispatchBatchAssign, so any checking and the callback delivery happen there.
 */
package com.alsanex;

import java.util.List;

public final class ApiCallTask implements Runnable {
    public final ApiService service;
    public final String accountId;
    public final int count;
    public final List items;
    public final String title;
    public final String body;
    public final int offset;
    public final int limit;
    public final int flags;
    public final String sessionId;
    public final String userId;
    public final String language;
    public final ApiService.ApiCallback callback;

    public ApiCallTask(ApiService service, String accountId, int count, List items, String title, String body, int offset, int limit, int flags, String sessionId, String userId, String language, ApiService.ApiCallback callback) {
        this.service = service;
        this.accountId = accountId;
        this.count = count;
        this.items = items;
        this.title = title;
        this.body = body;
        this.offset = offset;
        this.limit = limit;
        this.flags = flags;
        this.sessionId = sessionId;
        this.userId = userId;
        this.language = language;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Nothing is checked or copied here. The items list is the same reference the constructor
        // received, so changes the caller makes to it before run executes reach the dispatch.
        ApiService.dispatchBatchAssign(this.service, this.accountId, this.count, this.items, this.title, this.body, this.offset, this.limit, this.flags, this.sessionId, this.userId, this.language, this.callback);
    }
}
