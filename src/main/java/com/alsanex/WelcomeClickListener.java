/*
 * Click listener for two WelcomeActivity buttons. Kind 0 calls openLoginByCode and any other kind
 * calls openNewMainActivity, each with the activity and the clicked view.
 */
package com.alsanex;

import android.view.View;

public final class WelcomeClickListener implements View.OnClickListener {
    public final int kind;

    public final WelcomeActivity activity;

    public WelcomeClickListener(WelcomeActivity welcomeActivity, int i) {
        this.kind = i;
        this.activity = welcomeActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        WelcomeActivity welcomeActivity = this.activity;
        switch (i) {
            case 0:
                WelcomeActivity.openLoginByCode(welcomeActivity, view);
                return;
            default:
                WelcomeActivity.openNewMainActivity(welcomeActivity, view);
                return;
        }
    }
}
