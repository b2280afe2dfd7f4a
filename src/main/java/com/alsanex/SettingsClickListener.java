package com.alsanex;

import android.view.View;

public final class SettingsClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final int mode;

    public SettingsClickListener(SettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Modes 0 to 7 map in order to the first through eighth handlers. Mode 8 or any other
        // value, including negatives, reaches the ninth. A new option given mode 8 would take the
        // ninth option's clicks, so it needs its own case with an unused number.
        switch (mode) {
            case 0:
                SettingsActivity.onFirstOptionClick(activity, view);
                break;
            case 1:
                SettingsActivity.onSecondOptionClick(activity, view);
                break;
            case 2:
                SettingsActivity.onThirdOptionClick(activity, view);
                break;
            case 3:
                SettingsActivity.onFourthOptionClick(activity, view);
                break;
            case 4:
                SettingsActivity.onFifthOptionClick(activity, view);
                break;
            case 5:
                SettingsActivity.onSixthOptionClick(activity, view);
                break;
            case 6:
                SettingsActivity.onSeventhOptionClick(activity, view);
                break;
            case 7:
                SettingsActivity.onEighthOptionClick(activity, view);
                break;
            default:
                SettingsActivity.onNinthOptionClick(activity, view);
                break;
        }
    }
}
