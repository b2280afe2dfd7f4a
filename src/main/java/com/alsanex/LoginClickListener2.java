/*
 * Turns a click into a call on one LoginActivity static handler, chosen by kind, passing the
 * activity and the clicked view.
 */
package com.alsanex;

import android.view.View;

public final class LoginClickListener2 implements View.OnClickListener {
    public final LoginActivity activity;
    public final int kind;

    public LoginClickListener2(LoginActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Kinds 0 to 3 go to the agree toggle, mode toggle, skip and student role handlers. Any
        // other value selects handleParentRoleClick.
        switch (kind) {
            case 0:
                LoginActivity.handleAgreeToggleClick(activity, view);
                return;
            case 1:
                LoginActivity.handleToggleModeClick(activity, view);
                return;
            case 2:
                LoginActivity.handleSkipClick(activity, view);
                return;
            case 3:
                LoginActivity.handleStudentRoleClick(activity, view);
                return;
            default:
                LoginActivity.handleParentRoleClick(activity, view);
        }
    }
}
