package com.alsanex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classic practice flows against the backend stand-in: the plan list (J34), the detection set-up (J36) and the teacher's recording (J51). */
@RunWith(RobolectricTestRunner.class)
public class ClassicFlowsTest {

    private final Context ctx = ApplicationProvider.getApplicationContext();

    private static View sheet() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    private JSONArray plans(String token) throws Exception {
        return TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).getPlans(token, cb); return kotlin.Unit.INSTANCE; })
                .getFirst().getJSONArray("plans");
    }

    /** J34: the plan list lists, edits, deletes, and starts a count-in with the set-up's extras. */
    @Test
    public void thePlanListEditsDeletesAndStartsACountIn() throws Exception {
        String token = TestAccount.INSTANCE.logIn(ctx, "student").getString("access_token");
        TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).createPlan(token, "小星星", "第一册", 0, 90, 3, "", "3-8", cb); return kotlin.Unit.INSTANCE; });
        PlanListActivity a = Robolectric.buildActivity(PlanListActivity.class).setup().get();
        assertTrue(TestAudio.waitFor(() -> ClassicActivitiesTest.find(a.getWindow().getDecorView(), "🎵 小星星") != null));

        ClassicActivitiesTest.find(a.getWindow().getDecorView(), "  ✏️ 编辑  ").performClick();
        ((EditText) sheet().findViewById(R.id.etEditBpm)).setText("100");
        sheet().findViewById(R.id.btnEditSave).performClick();
        assertTrue(TestAudio.waitFor(() -> { try { return plans(token).getJSONObject(0).getInt("bpm") == 100; } catch (Exception e) { return false; } }));

        View card = ClassicActivitiesTest.find(a.getWindow().getDecorView(), "🎵 小星星");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        sheet().findViewById(R.id.optBasic).performClick();
        sheet().findViewById(R.id.btnPlanBpmPlus10).performClick();
        sheet().findViewById(R.id.btnPlanStart).performClick();
        Intent countIn = shadowOf(a).getNextStartedActivity();
        assertEquals(CountdownActivity.class.getName(), countIn.getComponent().getClassName());
        assertEquals(110, countIn.getIntExtra("bpm", 0));
        assertEquals(4, countIn.getIntExtra("beatsPerMeasure", 0));
        assertEquals("C", countIn.getStringExtra("keySignature"));
        assertEquals("focus", countIn.getStringExtra("practice_mode"));

        ClassicActivitiesTest.find(a.getWindow().getDecorView(), "  🗑️ 删除  ").performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestAudio.waitFor(() -> { try { return plans(token).length() == 0; } catch (Exception e) { return false; } }));
    }

    /** Three half-second notes as a 16-bit mono WAV at 22050 Hz. */
    private java.io.File wav(double... hz) throws Exception {
        java.io.File f = new java.io.File(ctx.getCacheDir(), "ref.wav");
        int each = 11025, n = each * hz.length;
        try (java.io.DataOutputStream o = new java.io.DataOutputStream(new java.io.FileOutputStream(f))) {
            java.util.function.BiConsumer<Integer, Integer> le = (v, bytes) -> { for (int i = 0; i < bytes; i++) { try { o.write(v >> (8 * i)); } catch (java.io.IOException e) { throw new RuntimeException(e); } } };
            o.writeBytes("RIFF"); le.accept(36 + n * 2, 4); o.writeBytes("WAVEfmt "); le.accept(16, 4); le.accept(1, 2); le.accept(1, 2);
            le.accept(22050, 4); le.accept(44100, 4); le.accept(2, 2); le.accept(16, 2); o.writeBytes("data"); le.accept(n * 2, 4);
            for (int i = 0; i < n; i++) le.accept((int) (12000 * Math.sin(2 * Math.PI * hz[i / each] * i / 22050)), 2);
        }
        return f;
    }

    /** J36: detect set-up uploads a picked reference, and detection starts with the notes that the stand-in heard in it. */
    @Test
    public void detectSetUpSendsTheNotesOfAnUploadedReference() throws Exception {
        TestAccount.INSTANCE.logIn(ctx, "student");
        DetectSettingsActivity a = Robolectric.buildActivity(DetectSettingsActivity.class).setup().get();
        a.findViewById(R.id.btnRefUpload).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(wav(261.63, 329.63, 392.0))));
        assertTrue(TestAudio.waitFor(() -> !((android.widget.TextView) a.findViewById(R.id.tvRefStatus)).getText().toString().contains("中...")));
        a.findViewById(R.id.btnStartWithCountdown).performClick();
        Intent detect = shadowOf(a).getNextStartedActivity();
        assertEquals(DetectActivity.class.getName(), detect.getComponent().getClassName());
        String notes = detect.getStringExtra("ref_notes_json");
        assertTrue(notes, notes.contains("C4") && notes.contains("E4") && notes.contains("G4"));
    }

    /** J51: a teacher's take after the count-in is recorded from the microphone, named and uploaded to the stand-in's library. */
    @Test
    public void aTeacherTakeIsRecordedAndUploaded() throws Exception {
        shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        TestAccount.INSTANCE.logIn(ctx, "teacher");
        TestAudio.playTone(440, 44100);
        TeacherRecordingActivity a = Robolectric.buildActivity(TeacherRecordingActivity.class).setup().get();
        android.widget.TextView status = a.findViewById(R.id.tvRecordStatus);
        a.findViewById(R.id.btnRecord).performClick();
        for (int i = 0; i < 200 && !"● 录制中".contentEquals(status.getText()); i++) { // the count-in clicks on the clock that the app's handlers read
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("● 录制中", status.getText().toString());
        long until = System.currentTimeMillis() + 1500;
        TestAudio.waitFor(() -> System.currentTimeMillis() > until);
        a.findViewById(R.id.btnRecord).performClick();
        assertTrue(TestAudio.waitFor(() -> "✅ 待上传".contentEquals(status.getText())));
        a.findViewById(R.id.btnUpload).performClick();
        android.app.AlertDialog name = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) name.findViewById(android.R.id.custom)).getChildAt(0)).setText("示范一");
        name.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestAudio.waitFor(() -> "✅ 上传成功".contentEquals(((android.widget.Button) a.findViewById(R.id.btnUpload)).getText())));
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
    }
}
