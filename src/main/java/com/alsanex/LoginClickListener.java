/*
 * Gives each control on the login screen its own behaviour through one listener class. The kind
 * fixed at construction picks which LoginActivity handler receives the activity and the clicked
 * view.
 */
package com.alsanex;

import android.view.View;

// Click listener for the login screen; kind selects the handler.
public final class LoginClickListener implements View.OnClickListener {
    public final int kind;
    public final LoginActivity activity;

    /**
     * The activity comes first and the kind second. Kinds 0 to 5 name handlers, and any other
     * value runs the lambda$onCreate$2 handler.
     */
    public LoginClickListener(LoginActivity loginActivity, int i) {
        this.kind = i;
        this.activity = loginActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        LoginActivity loginActivity = this.activity;
        switch (i) {
            case 0:
                // Kinds 0 and 3 both lead to privacy handlers, through different methods.
                LoginActivity.handleOpenPrivacyClick(loginActivity, view);
                return;
            case 1:
                LoginActivity.handleLoginClick(loginActivity, view);
                return;
            case 2:
                LoginActivity.handleForgotPasswordClick(loginActivity, view);
                return;
            case 3:
                LoginActivity.handlePrivacyLinkClick(loginActivity, view);
                return;
            case 4:
                LoginActivity.lambda$setupRoleSelection$4(loginActivity, view);
                return;
            case 5:
                LoginActivity.handleSendCodeClick(loginActivity, view);
                return;
            default:
                LoginActivity.lambda$onCreate$2(loginActivity, view);
                return;
        }
    }
}
