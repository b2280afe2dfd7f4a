/*
 * Drives the app's classic practice screens end to end under Robolectric. Each test builds an
 * activity, clicks through its views and dialogs, then checks one of four things: the Intent it
 * starts and that Intent's extras, the text or dialog shown, the data saved by the backend behind
 * TestAccount, or the posted notification and scheduled alarm. Work that finishes later is awaited
 * by polling with TestAudio.waitFor. Bottom sheets are reached through sheet(), which runs pending
 * main-looper tasks before taking the newest dialog. Tests that record from the microphone clear
 * the ShadowAudioRecord source when they end; the tests share only the application context.
 */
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

/** Classic practice flows against the backend stand-in: the plan list (J34) and its due reminder (J95), the detection set-up (J36), the teaching scores (J42), free practice (J37), free-play analysis (J39), the stage-2 quiz (J49), the teacher's recording (J51), the plan reminder (J84), the daily reminder (J85) and the photo-recognition notices (J86). */
@RunWith(RobolectricTestRunner.class)
public class ClassicFlowsTest {

    /**
     * Application context, used for ApiService calls, shared preferences, system services and the
     * cache directory.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * Idles the main looper first so that a sheet shown by the previous click exists, then returns
     * the newest dialog's decor view. Callers fetch it again after each click so they always see
     * the current sheet.
     */
    private static View sheet() {
        ShadowLooper.idleMainLooper();
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    /**
     * TestAccount.call turns the callback API into a direct result; the first element of that
     * result holds the JSON response, whose "plans" array is returned.
     */
    private JSONArray plans(String token) throws Exception {
        return TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).getPlans(token, cb); return kotlin.Unit.INSTANCE; })
                .getFirst().getJSONArray("plans");
    }

    /** J34: the plan list lists, edits, deletes, and starts a count-in with the set-up's extras. */
    @Test
    public void thePlanListEditsDeletesAndStartsACountIn() throws Exception {
        // Keeps the student's access token for direct API calls made around the UI.
        String token = TestAccount.INSTANCE.logIn(ctx, "student").getString("access_token");
        // Creates the plan through the API before the screen opens so its first load shows a card.
        // The plan has 90 BPM, and its seventh argument is empty, whereas the due-plan test below
        // passes the current HH:mm in that slot.
        TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).createPlan(token, "小星星", "第一册", 0, 90, 3, "", "3-8", cb); return kotlin.Unit.INSTANCE; });
        PlanListActivity a = Robolectric.buildActivity(PlanListActivity.class).setup().get();
        // The list fills asynchronously, so this polls until the card title appears.
        assertTrue(TestAudio.waitFor(() -> ClassicActivitiesTest.find(a.getWindow().getDecorView(), "🎵 小星星") != null));

        // The title text is not clickable itself, so the loop climbs to the nearest ancestor that
        // has a click listener.
        View card = ClassicActivitiesTest.find(a.getWindow().getDecorView(), "🎵 小星星");
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        ((View) ClassicActivitiesTest.find(sheet(), "基础演奏").getParent()).performClick();
        // Adds 10 to the plan's 90 BPM, which gives the 100 asserted below.
        sheet().findViewById(R.id.btnPlanBpmPlus10).performClick();
        sheet().findViewById(R.id.btnPlanStart).performClick();
        // getNextStartedActivity removes the Intent it returns, so each started screen is read
        // only once.
        Intent countIn = shadowOf(a).getNextStartedActivity();
        assertEquals(CountdownActivity.class.getName(), countIn.getComponent().getClassName());
        assertEquals(100, countIn.getIntExtra("bpm", 0));
        // The beats per measure and key are not passed to createPlan, so these values come from
        // the app's own defaults.
        assertEquals(4, countIn.getIntExtra("beatsPerMeasure", 0));
        assertEquals("C", countIn.getStringExtra("keySignature"));
        assertEquals("focus", countIn.getStringExtra("practice_mode"));

        // The edit button is matched by its exact label, including the surrounding spaces.
        ClassicActivitiesTest.find(a.getWindow().getDecorView(), "  ✏️ 编辑  ").performClick();
        ((EditText) sheet().findViewById(R.id.etEditBpm)).setText("100");
        sheet().findViewById(R.id.btnEditSave).performClick();
        // Polls the backend; any exception during a poll counts as "not yet".
        assertTrue(TestAudio.waitFor(() -> { try { return plans(token).getJSONObject(0).getInt("bpm") == 100; } catch (Exception e) { return false; } }));

        ClassicActivitiesTest.find(a.getWindow().getDecorView(), "  🗑️ 删除  ").performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestAudio.waitFor(() -> { try { return plans(token).length() == 0; } catch (Exception e) { return false; } }));
    }

    /** Three half-second notes as a 16-bit mono WAV at 22050 Hz. */
    private java.io.File wav(double... hz) throws Exception {
        // Always the same name in the cache directory, so each call overwrites the previous file.
        java.io.File f = new java.io.File(ctx.getCacheDir(), "ref.wav");
        // Each note takes 11025 samples, which is half a second at 22050 Hz; three tones give n =
        // 33075 samples and 66150 data bytes.
        int each = 11025, n = each * hz.length;
        try (java.io.DataOutputStream o = new java.io.DataOutputStream(new java.io.FileOutputStream(f))) {
            // Writes v as a little-endian integer of the given byte count, low byte first;
            // DataOutputStream.write keeps only the low 8 bits of each shift. The IOException is
            // wrapped because BiConsumer cannot throw checked exceptions.
            java.util.function.BiConsumer<Integer, Integer> le = (v, bytes) -> { for (int i = 0; i < bytes; i++) { try { o.write(v >> (8 * i)); } catch (java.io.IOException e) { throw new RuntimeException(e); } } };
            // The RIFF size is the 36 header bytes after this field plus the data bytes. The fmt
            // chunk is 16 bytes long, with format 1 (PCM) and 1 channel.
            o.writeBytes("RIFF"); le.accept(36 + n * 2, 4); o.writeBytes("WAVEfmt "); le.accept(16, 4); le.accept(1, 2); le.accept(1, 2);
            // Byte rate 44100 is 22050 samples times 2 bytes, and block align is 2 for one 16-bit
            // channel.
            le.accept(22050, 4); le.accept(44100, 4); le.accept(2, 2); le.accept(16, 2); o.writeBytes("data"); le.accept(n * 2, 4);
            // Sample i takes its tone from hz[i / each]; phase runs on the global index i. The
            // amplitude of 12000 stays within the 16-bit range, and negative samples are written
            // as their two's-complement low bytes.
            for (int i = 0; i < n; i++) le.accept((int) (12000 * Math.sin(2 * Math.PI * hz[i / each] * i / 22050)), 2);
        }
        return f;
    }

    /** J36: detect set-up uploads a picked reference, and detection starts with the notes that the stand-in heard in it. */
    @Test
    public void detectSetUpSendsTheNotesOfAnUploadedReference() throws Exception {
        // The token is not kept, since this test reaches the backend only through the activity.
        TestAccount.INSTANCE.logIn(ctx, "student");
        DetectSettingsActivity a = Robolectric.buildActivity(DetectSettingsActivity.class).setup().get();
        a.findViewById(R.id.btnRefUpload).performClick();
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        // Answers the file picker with a file URI to a generated WAV of 261.63, 329.63 and 392.0
        // Hz, the pitches of C4, E4 and G4.
        shadowOf(a).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(wav(261.63, 329.63, 392.0))));
        // Waits until the status no longer shows its in-progress wording ending in "中...".
        assertTrue(TestAudio.waitFor(() -> !((android.widget.TextView) a.findViewById(R.id.tvRefStatus)).getText().toString().contains("中...")));
        a.findViewById(R.id.btnStartWithCountdown).performClick();
        Intent detect = shadowOf(a).getNextStartedActivity();
        assertEquals(DetectActivity.class.getName(), detect.getComponent().getClassName());
        String notes = detect.getStringExtra("ref_notes_json");
        // The notes string is the failure message, so a failed run shows what was heard.
        assertTrue(notes, notes.contains("C4") && notes.contains("E4") && notes.contains("G4"));

        // the uploaded piece is found by a search and loaded as the reference of stage 1
        String name = ((android.widget.TextView) a.findViewById(R.id.tvRefFileName)).getText().toString();
        // A fresh second activity, so the reference it links can only come from the search.
        DetectSettingsActivity b = Robolectric.buildActivity(DetectSettingsActivity.class).setup().get();
        b.findViewById(R.id.btnRefSearch).performClick();
        android.app.AlertDialog search = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ClassicActivitiesTest.findEdit(search.getWindow().getDecorView())).setText(name);
        search.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The results list replaces the search dialog once the search returns.
        assertTrue(TestAudio.waitFor(() -> ShadowDialog.getLatestDialog() != search));
        android.app.AlertDialog hits = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        hits.getListView().performItemClick(null, 0, 0);
        // Runs the UI update posted when the first hit is chosen.
        ShadowLooper.idleMainLooper();
        assertEquals("✅ 已关联", ((android.widget.TextView) b.findViewById(R.id.tvRefStatus)).getText().toString());
        ((View) ClassicActivitiesTest.find(b.getWindow().getDecorView(), "第1阶段")).performClick();
        b.findViewById(R.id.btnStartWithCountdown).performClick();
        // With stage 1 selected, the start Intent carries the audio reference itself.
        assertTrue(shadowOf(b).getNextStartedActivity().hasExtra("audio_ref_data"));
    }

    /** J51: a teacher's take after the count-in is recorded from the microphone, named and uploaded to the stand-in's library. */
    @Test
    public void aTeacherTakeIsRecordedAndUploaded() throws Exception {
        shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        TestAccount.INSTANCE.logIn(ctx, "teacher");
        // Sets up a 440 Hz tone before the activity is built and recording starts.
        TestAudio.playTone(440, 44100);
        TeacherRecordingActivity a = Robolectric.buildActivity(TeacherRecordingActivity.class).setup().get();
        android.widget.TextView status = a.findViewById(R.id.tvRecordStatus);
        a.findViewById(R.id.btnRecord).performClick();
        // At most 200 rounds, each advancing the looper clock 100 ms and sleeping 10 ms, so the
        // count-in gets up to 20 seconds of looper time to finish.
        for (int i = 0; i < 200 && !"● 录制中".contentEquals(status.getText()); i++) { // the count-in clicks on the clock that the app's handlers read
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertEquals("● 录制中", status.getText().toString());
        // Lets 1.5 s of real time pass while recording; the result of the wait is ignored because
        // it only serves as a delay.
        long until = System.currentTimeMillis() + 1500;
        TestAudio.waitFor(() -> System.currentTimeMillis() > until);
        a.findViewById(R.id.btnRecord).performClick();
        assertTrue(TestAudio.waitFor(() -> "✅ 待上传".contentEquals(status.getText())));
        a.findViewById(R.id.btnUpload).performClick();
        android.app.AlertDialog name = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((android.view.ViewGroup) name.findViewById(android.R.id.custom)).getChildAt(0)).setText("示范一");
        name.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestAudio.waitFor(() -> "✅ 上传成功".contentEquals(((android.widget.Button) a.findViewById(R.id.btnUpload)).getText())));
        // Clears the recorder's audio source so later tests do not read this tone.
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
    }

    /** J37: three taps about 600 ms apart give 100 BPM, which the practice that it starts gets. */
    @Test
    public void freePracticeTapsATempoAndStartsDetectionWithIt() throws Exception {
        FreePracticeActivity a = Robolectric.buildActivity(FreePracticeActivity.class).setup().get();
        // Three taps make two 600 ms gaps, and 60000 / 600 = 100 BPM.
        for (int i = 0; i < 3; i++) {
            if (i > 0) Thread.sleep(600);
            a.findViewById(R.id.btnTapTempo).performClick();
        }
        a.findViewById(R.id.btnStartPractice).performClick();
        Intent detect = shadowOf(a).getNextStartedActivity();
        assertEquals(DetectActivity.class.getName(), detect.getComponent().getClassName());
        assertTrue(String.valueOf(detect.getIntExtra("bpm", 0)), Math.abs(detect.getIntExtra("bpm", 0) - 100) <= 10); // the taps are 600 ms apart, give or take the run
    }

    /** J39: a free take from the microphone is analysed by the stand-in, which hears its A4. */
    @Test
    public void aFreeTakeIsAnalysedByTheServer() throws Exception {
        shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        TestAccount.INSTANCE.logIn(ctx, "student");
        // Half-second beats of A4 correspond to 120 beats a minute, the tempo asserted below.
        TestAudio.playNotes(new double[]{440, 440, 440, 440, 440, 440, 440, 440}, 0.5, 0.2, 44100); // A4 at 120 a minute
        FreePlayAnalyzeActivity a = Robolectric.buildActivity(FreePlayAnalyzeActivity.class).setup().get();
        ClassicActivitiesTest.find(a.getWindow().getDecorView(), "🎤 开始录音").performClick();
        // Records for 2.5 s of real time before stopping.
        long until = System.currentTimeMillis() + 2500;
        TestAudio.waitFor(() -> System.currentTimeMillis() > until);
        ClassicActivitiesTest.find(a.getWindow().getDecorView(), "⏹ 停止并分析").performClick();
        // Either result line counts as finished; the key line is read afterwards.
        assertTrue(TestAudio.waitFor(() -> ClassicActivitiesTest.find(a.getWindow().getDecorView(), "🎹 音序：", false) != null
                || ClassicActivitiesTest.find(a.getWindow().getDecorView(), "🎼 调性：") != null));
        View result = ClassicActivitiesTest.find(a.getWindow().getDecorView(), "🎼 调性：");
        assertTrue(((android.widget.TextView) result).getText().toString(), ((android.widget.TextView) result).getText().toString().contains("A4"));
        // the take's own tempo, not the one the app sends
        assertTrue(((android.widget.TextView) result).getText().toString().contains("🎵 速度：120 BPM"));
        org.robolectric.shadows.ShadowAudioRecord.clearSource();
    }

    /** J84: the plan reminder posts its notice, which opens the plan list. */
    @Test
    public void aPlanReminderOpensThePlanList() {
        shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // Calls the receiver directly with the mode and song extras instead of firing an alarm.
        new PlanReminderReceiver().onReceive(ctx, new Intent(ctx, PlanReminderReceiver.class).putExtra("mode", "focus").putExtra("song_name", "小星星"));
        android.app.NotificationManager nm = ctx.getSystemService(android.app.NotificationManager.class);
        // The plan reminder is posted under id 3001.
        android.app.Notification n = shadowOf(nm).getNotification(3001);
        assertEquals("🎵 小星星", shadowOf(n).getContentTitle().toString());
        // Tapping the notice opens PlanListActivity, read from the PendingIntent's saved Intent.
        assertEquals(PlanListActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** J49: the stage-2 quiz asks the reference's notes; a wrong name keeps the note, right names finish it, and the score is saved as stage 2. */
    @Test
    public void theSolfegeQuizScoresTheAnswersAsStageTwo() throws Exception {
        JSONArray notes = new JSONArray();
        // Three quarter notes C4, E4 and G4 in C, whose sung names are do, mi and so.
        for (String n : new String[]{"C4", "E4", "G4"}) notes.put(new JSONObject().put("noteName", n).put("duration", "q"));
        SolfegeQuizActivity a = Robolectric.buildActivity(SolfegeQuizActivity.class,
                new Intent(ctx, SolfegeQuizActivity.class).putExtra("ref_notes_json", notes.toString()).putExtra("keySignature", "C")).setup().get();
        View root = a.getWindow().getDecorView();
        // "re" is a wrong answer for the first note, so that note stays and shows the correction.
        ClassicActivitiesTest.find(root, "re", true).performClick();
        assertTrue(ClassicActivitiesTest.find(root, "❌ 不是「re」，是「do」", false) != null);
        for (String name : new String[]{"do", "mi", "so"}) {
            ClassicActivitiesTest.find(root, name, true).performClick();
            // Advances the looper 500 ms after each answer so the quiz can move to the next note.
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        // Two of three notes count, and 2 / 3 of 100 truncated gives 66.
        assertTrue(ClassicActivitiesTest.find(root, "正确 2/3  (66分)", true) != null); // a note first answered wrong does not count
        // The best score is stored in "self_study_progress" under "stage_2_best".
        assertEquals(66, ctx.getSharedPreferences("self_study_progress", 0).getInt("stage_2_best", 0));
    }

    /** J42: a teaching score's card opens its detail with its id, and the reference card opens the reference page. */
    @Test
    public void aTeachingScoreOpensItsDetailAndTheReferenceCardItsPage() {
        ScoreSelectionActivity a = Robolectric.buildActivity(ScoreSelectionActivity.class).setup().get();
        // Takes the first piano score from a new ScoreLibrary and expects the screen to list the
        // same score with the same id.
        com.alsanex.music.ScoreLibrary.ScoreInfo first = new com.alsanex.music.ScoreLibrary()
                .getScoresByInstrument(com.alsanex.music.ScoreLibrary.Instrument.PIANO).get(0);
        // Climbs from the title text to the clickable card, as in the plan list test.
        View card = ClassicActivitiesTest.find(a.getWindow().getDecorView(), first.title, true);
        while (!card.hasOnClickListeners()) card = (View) card.getParent();
        card.performClick();
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.id, detail.getStringExtra("score_id"));
        View reference = ClassicActivitiesTest.find(a.getWindow().getDecorView(), "🎵 跟音参考", true);
        while (!reference.hasOnClickListeners()) reference = (View) reference.getParent();
        reference.performClick();
        assertEquals(AudioReferenceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** J95: a plan whose time has just come asks once in the list, and its start opens the mode picker. */
    @Test
    public void aDuePlanAsksToStartAndOpensTheModePicker() throws Exception {
        String token = TestAccount.INSTANCE.logIn(ctx, "student").getString("access_token");
        // The current hour and minute, formatted in the US locale, make the plan fall due as the
        // list opens.
        String now = new java.text.SimpleDateFormat("HH:mm", java.util.Locale.US).format(new java.util.Date());
        TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).createPlan(token, "牧羊童", "", 0, 85, 2, now, "", cb); return kotlin.Unit.INSTANCE; });
        PlanListActivity a = Robolectric.buildActivity(PlanListActivity.class).setup().get();
        // Waits for the due prompt, which appears after the list loads.
        assertTrue(TestAudio.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog));
        android.app.AlertDialog due = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ClassicActivitiesTest.find(due.getWindow().getDecorView(), "🎵 牧羊童", true) != null);
        due.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The mode picker sheet is recognised by its basic option.
        assertTrue(sheet().findViewById(R.id.optBasic) != null);
    }

    /** J85: the daily reminder sets a repeating alarm for its declared receiver, whose firing posts the reminder; cancel removes the alarm. */
    @Test
    public void theDailyReminderAlarmPostsItsNotice() {
        shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        // Schedules the daily reminder for 19:30.
        PracticeReminderManager.schedule(ctx, 19, 30);
        android.app.AlarmManager am = ctx.getSystemService(android.app.AlarmManager.class);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
        // The alarm repeats once a day.
        assertEquals(android.app.AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Exactly one declared receiver matches the alarm's Intent, so the broadcast has somewhere
        // to go.
        assertEquals(1, ctx.getPackageManager().queryBroadcastReceivers(fired, 0).size());
        // Fires the alarm by hand with the same Intent.
        new PracticeReminderManager.ReminderReceiver().onReceive(ctx, fired);
        // The daily reminder is posted under id 1001.
        android.app.Notification n = shadowOf(ctx.getSystemService(android.app.NotificationManager.class)).getNotification(1001);
        assertEquals("practice_reminder", n.getChannelId());
        assertEquals("⏰ 该练习啦！", shadowOf(n).getContentTitle().toString());
        PracticeReminderManager.cancel(ctx);
        // After cancel, no alarm remains scheduled.
        assertTrue(shadowOf(am).getScheduledAlarms().isEmpty());
    }

}
