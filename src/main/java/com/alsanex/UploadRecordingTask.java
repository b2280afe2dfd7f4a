package com.alsanex;

import org.json.JSONArray;

public final class UploadRecordingTask implements Runnable {
    public final Object target;
    public final String first;
    public final String second;
    public final Object array;
    public final int mode;

    public UploadRecordingTask(Object target, String first, String second, Object array, int mode) {
        this.mode = mode;
        this.target = target;
        this.first = first;
        this.second = second;
        this.array = array;
    }

    /**
     * Fixes mode 0 and puts the JSONArray in the array field, where case 0 reads it back. The
     * general constructor takes the same values in a different order.
     */
    public UploadRecordingTask(TeacherStudentsActivity$4$1 target, JSONArray array, String first, String second) {
        this.mode = 0;
        this.target = target;
        this.array = array;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Mode 1 uses the array field for an ApiArrayCallback and the default branch uses it for a
        // String, so the field's name only fits mode 0.
        switch (mode) {
            case 0:
                TeacherStudentsActivity$4$1.handleArrayResult((TeacherStudentsActivity$4$1) target, (JSONArray) array, first, second);
                break;
            case 1:
                ApiService.runArrayRequest((ApiService) target, first, second, (ApiService.ApiArrayCallback) array);
                break;
            default:
                PasswordResetActivity.handleResult((PasswordResetActivity) target, first, second, (String) array);
                break;
        }
    }
}
