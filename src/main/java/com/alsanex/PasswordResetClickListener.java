/*
 * Forwards a click to PasswordResetActivity's send-code handler for action 0, and to its back
 * handler otherwise.
 */
package com.alsanex;

import android.view.View;

/** 静态点击转发。 */
public final class PasswordResetClickListener implements View.OnClickListener {
    public final int action;
    public final PasswordResetActivity activity;

    public PasswordResetClickListener(PasswordResetActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        switch (action) {
            case 0:
                PasswordResetActivity.callSendCodeClick(activity, v);
                break;
            // So action 1, or any other non-zero value, behaves as back.
            default:
                PasswordResetActivity.callBackClick(activity, v);
                break;
        }
    }
}
