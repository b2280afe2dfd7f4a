/*
 * Routes the back and start-configuration buttons of WifiSetupActivity to their handlers by type.
 */
package com.alsanex;

public final class WifiSetupClickListener implements android.view.View.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final WifiSetupActivity activity;

    public WifiSetupClickListener(WifiSetupActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                WifiSetupActivity.finishOnBack(this.activity, view);
                return;
            // Only type 0 goes back. Any other type starts configuration, so a mistyped value
            // starts setup.
            default:
                WifiSetupActivity.onStartConfigClick(this.activity, view);
                return;
        }
    }
}
