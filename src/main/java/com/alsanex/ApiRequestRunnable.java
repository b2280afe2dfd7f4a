/*
 * Holds a service, path, body and callback and, when run, passes them to one of five ApiService
 * dispatch methods chosen by kind. Every branch uses the same argument order, so changing only the
 * kind is enough to reach a different dispatch method with the same inputs.
 */
package com.alsanex;

public final class ApiRequestRunnable implements Runnable {
    public final int kind;

    public final ApiService service;

    public final String path;

    public final String body;

    public final ApiService.ApiCallback callback;

    public ApiRequestRunnable(ApiService service, String path, String body, ApiService.ApiCallback callback, int kind) {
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
        // Kinds 0 to 3 select the search, join class, create class and role upgrade dispatches.
        // Every other value, such as 4 or 99, reaches the add-student-by-username dispatch.
        switch (kind) {
            case 0:
                ApiService.dispatchSearchAudio(
                        service,
                        path,
                        body,
                        callback);
                return;
            case 1:
                ApiService.dispatchJoinClass(service, path, body, callback);
                return;
            case 2:
                ApiService.dispatchCreateClass(service, path, body, callback);
                return;
            case 3:
                ApiService.dispatchUpgradeRole(service, path, body, callback);
                return;
            default:
                ApiService.dispatchAddStudentByUsername(service, path, body, callback);
                return;
        }
    }
}
