package com.alsanex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import android.app.AlertDialog;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J02: the launcher's privacy dialog; declining closes the app, agreeing leads to the instrument picker. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("com.alsanex");

    private Activity launch() {
        Intent intent = new Intent(LAUNCH).setClassName(ApplicationProvider.getApplicationContext(),
                ApplicationProvider.getApplicationContext().getPackageManager().resolveActivity(LAUNCH, 0).activityInfo.name);
        Activity a = Robolectric.buildActivity(NewMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static AlertDialog privacyDialog() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static boolean composeShows(View v, String text) {
        if (v instanceof ViewRootForTest && shows(((ViewRootForTest) v).getSemanticsOwner().getUnmergedRootSemanticsNode(), text)) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (composeShows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static boolean shows(SemanticsNode n, String text) {
        if (n.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                && n.getConfig().get(SemanticsProperties.INSTANCE.getText()).stream().anyMatch(t -> text.equals(t.getText()))) return true;
        for (SemanticsNode c : n.getChildren()) if (shows(c, text)) return true;
        return false;
    }

    @Test
    public void decliningClosesTheAppAndTheDialogReturnsAgreeingOpensTheInstrumentPicker() {
        Activity first = launch();
        privacyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());

        Activity second = launch();
        AlertDialog d = privacyDialog();
        assertTrue(d != null);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isFinishing());
        assertTrue(composeShows(second.getWindow().getDecorView(), "你练什么乐器？"));
    }
}
