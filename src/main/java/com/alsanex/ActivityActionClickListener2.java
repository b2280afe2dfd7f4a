/*
 * Routes a view click to one of three static handlers on 盒子联动Activity. The type fixed at
 * construction picks the handler, and the activity and the clicked view are passed along.
 */
package com.alsanex;

public final class ActivityActionClickListener2 implements android.view.View.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final 盒子联动Activity activity;

    public ActivityActionClickListener2(盒子联动Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                盒子联动Activity.onPlayClick(this.activity, view);
                return;
            case 1:
                盒子联动Activity.onPauseClick(this.activity, view);
                return;
            // Any type other than 0 or 1, for example 2 or -1, lands here and runs the stop
            // handler.
            default:
                盒子联动Activity.onStopClick(this.activity, view);
                return;
        }
    }
}
