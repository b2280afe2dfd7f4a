package com.alsanex;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alsanex.net.BoxHttpApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The box (J52-J54, J94, §5c): its licence read over HTTP from the box stand-in, and hardware activation at the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    private static EditText edit(android.view.View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = edit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** J53: the box's licence read at the typed address opens registration with its code, which the app formats and the backend refuses. */
    @Test
    public void theBoxLicenceFillsRegistrationWhichTheBackendRefuses() throws Exception {
        box.BoxHttp boxServer = new box.BoxHttp();
        try {
            BoxCodeReaderActivity reader = Robolectric.buildActivity(BoxCodeReaderActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            edit(ask.getWindow().getDecorView()).setText(boxServer.address());
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(TestAudio.waitFor(() -> shadowOf(reader).peekNextStartedActivity() != null));
            Intent register = shadowOf(reader).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), register.getComponent().getClassName());
            assertEquals(boxServer.code, register.getStringExtra("prefill_code"));
            assertEquals(boxServer.deviceId, register.getStringExtra("prefill_device_id"));

            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, register).setup().get();
            assertEquals(boxServer.code, ((EditText) login.findViewById(R.id.etBoxCode)).getText().toString());
            ((EditText) login.findViewById(R.id.etUsername)).setText("box" + System.nanoTime());
            ((EditText) login.findViewById(R.id.etPassword)).setText("secret1");
            ((android.widget.CheckBox) login.findViewById(R.id.cbAgreePrivacy)).setChecked(true);
            login.findViewById(R.id.btnLogin).performClick();
            TextView error = login.findViewById(R.id.tvError);
            assertTrue(TestAudio.waitFor(() -> error.getText().length() > 0 && !error.getText().toString().startsWith("请输入")));
            assertTrue(!UserManager.getInstance(ctx).isLoggedIn());
        } finally {
            boxServer.stop();
        }
    }

    /** §5c: a bare host gets http:// and port 80, a host:port keeps its port, and a given scheme only loses its trailing slash. */
    @Test
    public void theBoxAddressRule() {
        assertEquals("http://192.168.4.1:80", BoxHttpApi.baseUrl("192.168.4.1"));
        assertEquals("http://192.168.4.1:8080", BoxHttpApi.baseUrl(" 192.168.4.1:8080 "));
        assertEquals("https://box.local", BoxHttpApi.baseUrl("https://box.local/"));
        assertEquals("", BoxHttpApi.baseUrl(""));
    }

    /** J52: activating a hardware id reaches the backend, which refuses it; the page shows its detail and stays on the free plan. */
    @Test
    public void hardwareActivationIsRefusedWithTheServersDetail() throws Exception {
        TestAccount.INSTANCE.logIn(ctx, "student");
        HardwareActivateActivity a = Robolectric.buildActivity(HardwareActivateActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.etHardwareId)).setText(" lb01ab ");
        a.findViewById(R.id.btnActivateHw).performClick();
        assertTrue(TestAudio.waitFor(() -> "硬件编号无效".equals(ShadowToast.getTextOfLatestToast())
                || ((TextView) a.findViewById(R.id.tvHwStatus)).getText().toString().contains("硬件编号无效")));
        assertTrue(!UserManager.getInstance(ctx).isVip());
    }
}
