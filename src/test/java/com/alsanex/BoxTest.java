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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The box (J52, J53, J56, J94, §5c): its licence read over HTTP from the box stand-in, the BLE link to the box's BLE stand-in, and hardware activation at the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();


    /** J53: the box's licence read at the typed address opens registration with its code, which the app formats and the backend refuses. */
    @Test
    public void theBoxLicenceFillsRegistrationWhichTheBackendRefuses() throws Exception {
        box.BoxHttp boxServer = new box.BoxHttp();
        try {
            BoxCodeReaderActivity reader = Robolectric.buildActivity(BoxCodeReaderActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) ClassicActivitiesTest.findEdit(ask.getWindow().getDecorView())).setText(boxServer.address());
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

    /** The box's beat clock: a time just before the last box beat is scored and windowed by its real distance from a beat. */
    @Test
    public void aTimeBeforeTheLastBoxBeatCountsByItsDistance() {
        com.alsanex.hardware.BeatSynchronizer sync = new com.alsanex.hardware.BeatSynchronizer();
        sync.startSync();
        sync.onHardwareBeat(50_000);
        long beat = sync.hardwareToAppTime(50_000);
        assertEquals(60, sync.getBeatAccuracy(beat - 100));
        assertFalse(sync.isInBeatWindow(beat - 200, 50));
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

    private static EditText byHint(android.view.View v, String hint) {
        if (v instanceof EditText && hint.contentEquals(((EditText) v).getHint())) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = byHint(((android.view.ViewGroup) v).getChildAt(i), hint);
                if (e != null) return e;
            }
        }
        return null;
    }

    /** J56: the box link scans for the box's service, connects, pushes Wi-Fi, a task and the account token, and shows the receipt that the box notifies. */
    @Test
    public void theBoxLinkPushesWifiATaskAndTheTokenAndShowsTheReceipt() throws Exception {
        shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.BLUETOOTH_SCAN,
                android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        TestAccount.INSTANCE.logIn(ctx, "student");
        box.BlePeer peer = new box.BlePeer("AA:BB:CC:DD:EE:01", "练伴Pro");
        u76d2u5b50u8054u52a8Activity a = Robolectric.buildActivity(u76d2u5b50u8054u52a8Activity.class).setup().get();
        android.view.View root = a.getWindow().getDecorView();
        TextView status = (TextView) ClassicActivitiesTest.find(root, "状态：");
        peer.advertise();
        ClassicActivitiesTest.find(root, "① 搜索盒子").performClick();
        ShadowLooper.idleMainLooper();
        ClassicActivitiesTest.find(root, "连接：练伴Pro").performClick();
        peer.accept();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("状态：连好了，可以推 WiFi / 发作业", status.getText().toString());

        byHint(root, "WiFi 名称（默认填手机当前连的那个）").setText("home");
        byHint(root, "WiFi 密码").setText("pw123456");
        ClassicActivitiesTest.find(root, "③ 把 WiFi 推给盒子").performClick();
        assertEquals("WIFI=home|pw123456", peer.lastCommand());
        ShadowLooper.idleMainLooper();

        ((EditText) ClassicActivitiesTest.find(root, "{")).setText("{\"bpm\":90}");
        ClassicActivitiesTest.find(root, "⑤ 发给盒子").performClick();
        assertEquals("TASK={\"bpm\":90}", peer.lastCommand());

        ClassicActivitiesTest.find(root, "⑦ 让盒子以后自己取").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(peer.lastCommand(), peer.lastCommand().startsWith("TOKEN="));

        // ⑥ the task's piece, found in the library under its file name <song>.txt, goes to the box
        String token = UserManager.getInstance(ctx).getToken();
        String wav = DetectFlowTest.wav(ctx, new double[]{261.63, 293.66, 329.63}, 0.5).getPath();
        TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).uploadAudio(token, "小星星", wav, cb); return kotlin.Unit.INSTANCE; });
        ((EditText) ClassicActivitiesTest.find(root, "{")).setText("{\"song\":\"小星星\"}");
        ClassicActivitiesTest.find(root, "⑥ 推谱面给盒子").performClick();
        assertTrue(status.getText().toString(), TestAudio.waitFor(() -> peer.lastCommand().startsWith("SCORE")));

        peer.notify("{\"t\":\"scoreplay\",\"score\":88,\"right\":8,\"wrong\":1,\"miss\":0,\"extra\":0}");
        ShadowLooper.idleMainLooper();
        assertEquals("状态：谱面判定：88 分 ｜ 对 8 / 错 1 / 漏 0 / 多 0", status.getText().toString());
    }
}
