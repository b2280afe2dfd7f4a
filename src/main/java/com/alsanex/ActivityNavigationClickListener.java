package com.alsanex;

import android.view.View;

/**
 * Click listener forwarding to ScoreDetailActivity's favourite handler (18) or
 * WifiSetupActivity's search handler (26).
 */
public final class ActivityNavigationClickListener implements View.OnClickListener {
    // Selects which activity handler this listener forwards to
    public final int type;
    public final Object target;

    public ActivityNavigationClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 18:
                ScoreDetailActivity.dispatchFavoriteClick((ScoreDetailActivity) this.target, view);
                return;
            default:
                WifiSetupActivity.onSearchClick((WifiSetupActivity) this.target, view);
                return;
        }
    }
}
