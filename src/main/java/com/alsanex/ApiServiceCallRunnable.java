/*
 * Defers one of four ApiService requests, each taking the same service, int, String and callback.
 * Index 0 fetches student reports, 1 fetches class students, 2 fetches a parent bind code, and any
 * other index deletes a plan. run forwards the stored values unchanged to the chosen static
 * dispatch method.
 */
package com.alsanex;

public final class ApiServiceCallRunnable implements Runnable {
    public final int caseIndex;
    public final ApiService service;
    public final int page;
    public final String query;
    public final ApiService.ApiCallback callback;

    public ApiServiceCallRunnable(ApiService service, int page, String query, ApiService.ApiCallback callback, int caseIndex) {
        this.caseIndex = caseIndex;
        this.service = service;
        this.page = page;
        this.query = query;
        this.callback = callback;
    }

    /**
     * Fills the same fields as the other constructor, with the int and String parameters in
     * swapped order. This lets callers pass them either way, and run sees no difference between
     * the two.
     */
    public ApiServiceCallRunnable(ApiService service, String query, int page, ApiService.ApiCallback callback, int caseIndex) {
        this.caseIndex = caseIndex;
        this.service = service;
        this.query = query;
        this.page = page;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (this.caseIndex) {
            case 0:
                ApiService.dispatchGetStudentReports(this.service, this.page, this.query, this.callback);
                break;
            case 1:
                ApiService.dispatchGetClassStudents(this.service, this.page, this.query, this.callback);
                break;
            case 2:
                ApiService.dispatchParentBindCodeForStudent(this.service, this.page, this.query, this.callback);
                break;
            default:
                ApiService.dispatchDeletePlan(this.service, this.page, this.query, this.callback);
                break;
        }
    }
}
