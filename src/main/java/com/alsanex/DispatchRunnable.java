package com.alsanex;

import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TextView;

import java.util.Set;

/**
 * A reusable {@link Runnable} that dispatches to the matching bridged method via a {@code mode}
 * selector.
 */
public final class DispatchRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final Object third;
    public final int mode;

    /**
     * Fixes mode 5, which reaches the default branch. The title goes into second and the view into
     * third, which matches how that branch reads them.
     */
    public DispatchRunnable(SelfStudyActivity activity, TextView view, String title) {
        this.mode = 5;
        this.first = activity;
        this.third = view;
        this.second = title;
    }

    public DispatchRunnable(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Modes 0 to 4 map one to one to the cases below, and 5 or any other value reaches
        // runTextViewTask. A mismatch between the mode and the stored object types throws
        // ClassCastException when run is called, not at construction.
        switch (mode) {
            case 0:
                TeacherStudentsActivity$2.handleResult((TeacherStudentsActivity$2) first, (String) second, (String) third);
                break;
            case 1:
                u76d2u5b50u8054u52a8Activity$2.handleDeviceFound((u76d2u5b50u8054u52a8Activity$2) first, (String) second, (BluetoothDevice) third);
                break;
            case 2:
                DetectActivity.handleError((TextView) first, (Exception) second, (Button) third);
                break;
            case 3:
                IndependentPracticeActivity.runLabelsTask((IndependentPracticeActivity) first, (TextView[]) second, (Runnable) third);
                break;
            case 4:
                SelfStudyActivity.runPreferencesTask((SelfStudyActivity) first, (SharedPreferences) second, (Set) third);
                break;
            default:
                SelfStudyActivity.runTextViewTask((SelfStudyActivity) first, (TextView) third, (String) second);
                break;
        }
    }
}
