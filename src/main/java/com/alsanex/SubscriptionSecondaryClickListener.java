/*
 * Routes a click on SubscriptionActivity to the hardware handler when caseIndex is 0 and to the
 * login handler for any other value. It pairs with the listener that covers the back and pay
 * buttons.
 */
package com.alsanex;

import android.view.View;

public final class SubscriptionSecondaryClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final SubscriptionActivity activity;

    public SubscriptionSecondaryClickListener(SubscriptionActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                SubscriptionActivity.onHardwareClick(this.activity, view);
                break;
            default:
                SubscriptionActivity.onLoginClick(this.activity, view);
                break;
        }
    }
}
