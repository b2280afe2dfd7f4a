/*
 * Captures twenty-four values so that SelfStudyActivity.runPracticeLoop can be started later with
 * the whole practice state. Primitives such as count, startTime, total and scale are fixed at
 * construction. The arrays, lists, set, handler and views are shared references, so any change
 * made to them elsewhere is seen when the loop runs. run adds nothing and passes the fields in
 * constructor order.
 */
package com.alsanex;

public final class SelfStudyRefreshRunnable implements Runnable {
    public final SelfStudyActivity activity;

    public final java.util.Set selected;

    public final int count;

    public final java.util.List items;

    public final java.util.List labels;

    public final long startTime;

    public final int[] ids;

    public final int total;

    public final android.widget.TextView label;

    public final boolean[] flags;

    public final android.webkit.WebView webView;

    public final int[] positions;

    /**
     * Only the array reference is kept, so a task stored in it after construction is visible to
     * the loop.
     */
    public final Runnable[] tasks;

    public final android.os.Handler handler;

    public final boolean[] enabled;

    public final boolean[] visible;

    public final int[] counts;

    public final boolean[] flagsFirst;

    public final boolean[] flagsSecond;

    public final android.widget.LinearLayout layout;

    public final android.widget.ScrollView scroll;

    public final float scale;

    public final android.widget.Button button;

    public final SelfStudyActivity.PitchGaugeView gauge;

    public SelfStudyRefreshRunnable(SelfStudyActivity activity, java.util.Set selected, int count, java.util.List items, java.util.List labels, long startTime, int[] ids, int total, android.widget.TextView label, boolean[] flags, android.webkit.WebView webView, int[] positions, Runnable[] tasks, android.os.Handler handler, boolean[] enabled, boolean[] visible, int[] counts, boolean[] flagsFirst, boolean[] flagsSecond, android.widget.LinearLayout layout, android.widget.ScrollView scroll, float scale, android.widget.Button button, SelfStudyActivity.PitchGaugeView gauge) {
        this.activity = activity;
        this.selected = selected;
        this.count = count;
        this.items = items;
        this.labels = labels;
        this.startTime = startTime;
        this.ids = ids;
        this.total = total;
        this.label = label;
        this.flags = flags;
        this.webView = webView;
        this.positions = positions;
        this.tasks = tasks;
        this.handler = handler;
        this.enabled = enabled;
        this.visible = visible;
        this.counts = counts;
        this.flagsFirst = flagsFirst;
        this.flagsSecond = flagsSecond;
        this.layout = layout;
        this.scroll = scroll;
        this.scale = scale;
        this.button = button;
        this.gauge = gauge;
    }

    @Override
    public final void run() {
        // The argument order must match runPracticeLoop's parameters exactly. Many neighbours
        // share a type, such as the int arrays, the boolean arrays and the two lists, so a swap
        // would still compile and would pass the wrong data.
        SelfStudyActivity.runPracticeLoop(activity, selected, count, items, labels, startTime, ids, total, label, flags, webView, positions, tasks, handler, enabled, visible, counts, flagsFirst, flagsSecond, layout, scroll, scale, button, gauge);
    }
}
