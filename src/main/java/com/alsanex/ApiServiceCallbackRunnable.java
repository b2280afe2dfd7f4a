/*
 * Packages one ApiService request, made of a service, a string argument and a callback, into a
 * Runnable so it can run later or on another thread. When run, the action code picks an ApiService
 * dispatch method, and the three stored values are handed to it unchanged.
 */
package com.alsanex;

public final class ApiServiceCallbackRunnable implements Runnable {
    public final int action;
    public final com.alsanex.ApiService service;
    public final String value;
    public final com.alsanex.ApiService.ApiCallback callback;

    public ApiServiceCallbackRunnable(com.alsanex.ApiService service, int action, String value, com.alsanex.ApiService.ApiCallback callback) {
        this.action = action;
        this.service = service;
        this.value = value;
        this.callback = callback;
    }

    @Override public void run() {
        int a = action;
        com.alsanex.ApiService s = service;
        com.alsanex.ApiService.ApiCallback cb = callback;
        String v = value;
        switch (a) {
            case 0:
                com.alsanex.ApiService.dispatchGetTeacherClasses(s, v, cb);
                break;
            case 1:
                com.alsanex.ApiService.dispatchTeacherInvite(s, v, cb);
                break;
            case 2:
                com.alsanex.ApiService.dispatchTeacherMyInfo(s, v, cb);
                break;
            case 3:
                com.alsanex.ApiService.dispatchGetUserInfo(s, v, cb);
                break;
            case 4:
                com.alsanex.ApiService.dispatchGetMyClasses(s, v, cb);
                break;
            case 5:
                com.alsanex.ApiService.dispatchGetMyAudio(s, v, cb);
                break;
            // Any code outside 0 to 5, such as 6 or -1, falls here, so an out-of-range action
            // still issues the audio library request rather than doing nothing.
            default:
                com.alsanex.ApiService.dispatchGetMyAudioLibrary(s, v, cb);
                break;
        }
    }
}
