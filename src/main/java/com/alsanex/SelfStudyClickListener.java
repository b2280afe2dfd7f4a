/*
 * Carries the state of a self-study screen into one click handler,
 * SelfStudyActivity.onControlClick, which receives every field plus the clicked view. Most fields
 * are arrays, sets, lists or view arrays held by reference, so they act as mutable cells. Whatever
 * onControlClick writes into them is seen by other code holding the same objects, and it sees
 * their contents as they are at click time.
 */
package com.alsanex;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SelfStudyClickListener implements View.OnClickListener {
    public final SelfStudyActivity activity;
    public final boolean[] firstFlags;
    public final Button firstButton;
    public final TextView textView;
    /**
     * The constructor takes HashSet and ArrayList arguments but stores them as raw Set and List,
     * so onControlClick receives them without element types.
     */
    public final Set firstSet;
    public final Set secondSet;
    public final List list;
    public final int[] firstCounts;
    public final SelfStudyActivity.PitchGaugeView gaugeView;
    public final boolean[] secondFlags;
    public final WebView webView;
    public final int[] secondCounts;
    public final int[] thirdCounts;
    public final boolean[] thirdFlags;
    public final int[] fourthCounts;
    public final long[] times;
    public final Handler handler;
    public final Button secondButton;
    public final Button thirdButton;
    public final TextView[] textViews;
    public final SelfStudyActivity.PitchGaugeView[] gaugeViews;
    public final Button[] firstButtons;
    public final Button[] secondButtons;
    /**
     * scale is a float copied at construction, unlike the array and collection fields, so later
     * changes to the caller's variable are not seen.
     */
    public final float scale;

    /**
     * The twenty-four arguments are stored one to one and forwarded in the same order, and several
     * share a type: four int arrays, three boolean arrays, and three Buttons besides the two
     * Button arrays. A swapped pair at the call site still compiles but passes the wrong object to
     * onControlClick.
     */
    public SelfStudyClickListener(SelfStudyActivity selfStudyActivity, boolean[] zArr, Button button, TextView textView, HashSet set, HashSet set2, ArrayList list, int[] iArr, SelfStudyActivity.PitchGaugeView pitchGaugeView, boolean[] zArr2, WebView webView, int[] iArr2, int[] iArr3, boolean[] zArr3, int[] iArr4, long[] jArr, Handler handler, Button button2, Button button3, TextView[] textViewArr, SelfStudyActivity.PitchGaugeView[] pitchGaugeViewArr, Button[] buttonArr, Button[] buttonArr2, float f) {
        this.activity = selfStudyActivity;
        this.firstFlags = zArr;
        this.firstButton = button;
        this.textView = textView;
        this.firstSet = set;
        this.secondSet = set2;
        this.list = list;
        this.firstCounts = iArr;
        this.gaugeView = pitchGaugeView;
        this.secondFlags = zArr2;
        this.webView = webView;
        this.secondCounts = iArr2;
        this.thirdCounts = iArr3;
        this.thirdFlags = zArr3;
        this.fourthCounts = iArr4;
        this.times = jArr;
        this.handler = handler;
        this.secondButton = button2;
        this.thirdButton = button3;
        this.textViews = textViewArr;
        this.gaugeViews = pitchGaugeViewArr;
        this.firstButtons = buttonArr;
        this.secondButtons = buttonArr2;
        this.scale = f;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SelfStudyActivity.onControlClick(this.activity, this.firstFlags, this.firstButton, this.textView, this.firstSet, this.secondSet, this.list, this.firstCounts, this.gaugeView, this.secondFlags, this.webView, this.secondCounts, this.thirdCounts, this.thirdFlags, this.fourthCounts, this.times, this.handler, this.secondButton, this.thirdButton, this.textViews, this.gaugeViews, this.firstButtons, this.secondButtons, this.scale, view);
    }
}
