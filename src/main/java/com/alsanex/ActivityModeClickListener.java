/*
 * Routes a view click to one of four static handlers on 盒子联动Activity, picked by the type given at
 * construction. Because each button gets its own instance, one class serves several controls.
 */
package com.alsanex;

public final class ActivityModeClickListener implements android.view.View.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final 盒子联动Activity activity;

    public ActivityModeClickListener(盒子联动Activity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                盒子联动Activity.onConnectClick(this.activity, view);
                return;
            case 1:
                盒子联动Activity.onDisconnectClick(this.activity, view);
                return;
            case 2:
                盒子联动Activity.onModeClick(this.activity, view);
                return;
            // Type 3 and every larger or negative type reach this branch and run the send-activity
            // handler.
            default:
                盒子联动Activity.onSendActivityClick(this.activity, view);
                return;
        }
    }
}
