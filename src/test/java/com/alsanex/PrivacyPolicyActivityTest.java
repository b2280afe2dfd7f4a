/*
 * Opens the privacy policy screen, checks that its content mentions 隐私, and taps its back button,
 * expecting the activity to finish.
 */
package com.alsanex;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {

    @Test
    public void showsPolicyAndBackCloses() {
        ActivityController<PrivacyPolicyActivity> c = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup();
        TextView tv = c.get().findViewById(R.id.tvPolicyContent);
        assertTrue(tv.getText().toString().contains("隐私"));
        c.get().findViewById(R.id.btnPolicyBack).performClick();
        // isFinishing turns true once finish() is called, even though the activity is not
        // destroyed here.
        assertTrue(c.get().isFinishing());
    }
}
