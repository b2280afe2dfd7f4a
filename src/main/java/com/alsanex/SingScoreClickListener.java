/*
 * Dispatches the sing and back buttons of SingScoreActivity to their handlers by type.
 */
package com.alsanex;

public final class SingScoreClickListener implements android.view.View.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final SingScoreActivity activity;

    public SingScoreClickListener(SingScoreActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(android.view.View view) {
        switch (this.type) {
            case 0:
                SingScoreActivity.onSingButtonClick(this.activity, view);
                return;
            // Any type other than 0 acts as back, including values such as 2.
            default:
                SingScoreActivity.onBackButtonClick(this.activity, view);
                return;
        }
    }
}
