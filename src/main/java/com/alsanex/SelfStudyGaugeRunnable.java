/*
 * Captures a flag, label, count, text, gauge and value so that updatePitchGauge can run later. The
 * primitive values and text are fixed when the runnable is built. The label and gauge are
 * references, so their state at run time applies.
 */
package com.alsanex;

public final class SelfStudyGaugeRunnable implements Runnable {
    public final SelfStudyActivity activity;

    public final boolean flag;

    public final android.widget.TextView label;

    public final int count;

    public final String text;

    public final SelfStudyActivity.PitchGaugeView gauge;

    public final float value;

    public SelfStudyGaugeRunnable(SelfStudyActivity activity, boolean flag, android.widget.TextView label, int count, String text, SelfStudyActivity.PitchGaugeView gauge, float value) {
        this.activity = activity;
        this.flag = flag;
        this.label = label;
        this.count = count;
        this.text = text;
        this.gauge = gauge;
        this.value = value;
    }

    @Override
    public final void run() {
        SelfStudyActivity.updatePitchGauge(activity, flag, label, count, text, gauge, value);
    }
}
