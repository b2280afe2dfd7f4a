/*
 * One click listener class for eight SettingsActivity options. The kind passed in picks which
 * static handler receives the activity and the clicked view.
 */
package com.alsanex;

import android.view.View;

public final class SettingsClickListener2 implements View.OnClickListener {
    /**
     * 0 to 6 map to the first through seventh option handlers; 7 and any other value reach
     * onEighthOptionClick, so an out-of-range kind acts as the eighth option.
     */
    public final int kind;

    public final SettingsActivity activity;

    public SettingsClickListener2(SettingsActivity settingsActivity, int i) {
        this.kind = i;
        this.activity = settingsActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.kind;
        SettingsActivity settingsActivity = this.activity;
        // Each case returns right after its call. Adding an option needs a new case before
        // default, because default already absorbs every unlisted kind.
        switch (i) {
            case 0:
                SettingsActivity.onFirstOptionClick(settingsActivity, view);
                return;
            case 1:
                SettingsActivity.onSecondOptionClick(settingsActivity, view);
                return;
            case 2:
                SettingsActivity.onThirdOptionClick(settingsActivity, view);
                return;
            case 3:
                SettingsActivity.onFourthOptionClick(settingsActivity, view);
                return;
            case 4:
                SettingsActivity.onFifthOptionClick(settingsActivity, view);
                return;
            case 5:
                SettingsActivity.onSixthOptionClick(settingsActivity, view);
                return;
            case 6:
                SettingsActivity.onSeventhOptionClick(settingsActivity, view);
                return;
            default:
                SettingsActivity.onEighthOptionClick(settingsActivity, view);
                return;
        }
    }
}
