/*
 * Packs one ApiService request into a Runnable so it can run later. The constructor fixes the
 * service, a kind code, a string payload and a callback. run() passes these to the static
 * ApiService dispatcher that the kind selects.
 */
package com.alsanex;

public final class ApiServiceCallTask implements Runnable {
    public final ApiService service;
    public final ApiService.ApiCallback callback;
    public final String payload;
    public final int kind;

    public ApiServiceCallTask(ApiService service, int kind, String payload, ApiService.ApiCallback callback) {
        this.kind = kind;
        this.service = service;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void run() {
        // Kinds 0 to 4 each pick a named request. Any other value, including a negative one, falls
        // to the default and sends a verification code, so an unknown kind still issues that
        // request.
        switch (kind) {
            case 0:
                ApiService.dispatchGetPlans(service, payload, callback);
                return;
            case 1:
                ApiService.dispatchCheckCode(service, payload, callback);
                return;
            case 2:
                ApiService.dispatchGetSubscriptionStatus(service, payload, callback);
                return;
            case 3:
                ApiService.dispatchGetInstrument(service, payload, callback);
                return;
            case 4:
                ApiService.dispatchGetTeacherStudents(service, payload, callback);
                return;
            default:
                ApiService.dispatchSendVerificationCode(service, payload, callback);
        }
    }
}
