/*
 * Captures an ApiService, a request path, a body string and a callback. When run, it forwards all
 * four unchanged to one of three static ApiService dispatch methods chosen by kind. No request
 * work happens here, and the dispatch method receives the service as an explicit argument.
 */
package com.alsanex;

public final class ApiCallRunnable implements Runnable {
    public final ApiService service;

    public final String path;

    public final String body;

    public final ApiService.ApiCallback callback;

    public final int kind;

    public ApiCallRunnable(ApiService service, String path, String body, ApiService.ApiCallback callback, int kind) {
        this.kind = kind;
        this.service = service;
        this.path = path;
        this.body = body;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        String path = this.path;
        ApiService service = this.service;
        ApiService.ApiCallback callback = this.callback;
        String body = this.body;
        // Kinds 0 and 1 are the only explicit codes; any other kind, such as 2 or -1, goes to the
        // login dispatch.
        switch (kind) {
            case 0:
                ApiService.dispatchDeleteAccount(service, path, body, callback);
                return;
            case 1:
                ApiService.dispatchSetInstrument(service, path, body, callback);
                return;
            default:
                ApiService.dispatchLogin(service, path, body, callback);
                return;
        }
    }
}
