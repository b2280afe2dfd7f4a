/*
 * Routes a click on SubscriptionActivity to its back handler when caseIndex is 0 and to its pay
 * handler for every other value, so one class can serve as the listener for both buttons.
 */
package com.alsanex;

import android.view.View;

public final class SubscriptionPrimaryClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final SubscriptionActivity activity;

    public SubscriptionPrimaryClickListener(SubscriptionActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                SubscriptionActivity.onBackClick(this.activity, view);
                break;
            default:
                SubscriptionActivity.onPayClick(this.activity, view);
                break;
        }
    }
}
