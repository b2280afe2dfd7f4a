package com.alsanex;

/** Generic Runnable for Activity-methods taking 3 int args */
public final class ActivityIntRunnable implements Runnable {
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final int first;
    public final int second;
    public final int third;
    /**
     * Mode 0 picks the independent-practice activity and 1 the record-ref activity. Any other
     * value reaches the teacher-recording one. The activity must be of the matching type, since
     * run casts it.
     */
    public final int mode;

    public ActivityIntRunnable(androidx.appcompat.app.AppCompatActivity activity, int first, int second, int third, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                IndependentPracticeActivity.applyValues((IndependentPracticeActivity) activity, first, second, third);
                break;
            case 1:
                RecordRefActivity.applyValues((RecordRefActivity) activity, first, second, third);
                break;
            default:
                TeacherRecordingActivity.applyValues((TeacherRecordingActivity) activity, first, second, third);
                break;
        }
    }
}
