/*
 * Robolectric tests that drive the record-and-judge screen and the screens around it: the bar
 * report, error analysis, progress, audio reference, self-study and both home screens. Each test
 * follows the same intents and clicks a real caller would use, feeds microphone audio through
 * TestAudio and the shadow AudioRecord, and polls for visible texts with TestAudio.waitFor. Tests
 * usually pass the intent from getNextStartedActivity to Robolectric.buildActivity to move to the
 * next screen. Results carry between steps through shared preferences, BarEvaluationDataHolder,
 * EvaluationHistory and PracticeRecordManager, so the order of steps inside a test matters.
 */
package com.alsanex;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The classic record-and-judge screen (J60), its bar report (J61), and the pages that read its takes back (J45, J46), from the intents their callers send. */
@RunWith(RobolectricTestRunner.class)
public class DetectFlowTest {

    /**
     * Eight frequencies serve both as reference notes and as played notes. withReference places
     * note i at i*500 ms, so at 120 bpm (500 ms a crotchet) indices 0-3 fill bar 1 and 4-7 fill
     * bar 2; for example SCALE[4] = 392 Hz starts at 2000 ms, the first beat of bar 2.
     */
    private static final double[] SCALE = {261.63, 293.66, 329.63, 349.23, 392.00, 440.00, 493.88, 523.25};

    /**
     * The application context shared by every test, used to build intents, grant permissions and
     * read shared preferences.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @After
    public void quiet() {
        // Runs after every test and resets the shadow audio source, so audio queued by one test
        // cannot feed a recording in the next.
        ShadowAudioRecord.clearSource();
    }

    private void grantMic() {
        // Grants the permission on the shadow application. Without this grant, DetectActivity
        // shows the denied state checked in withoutTheMicrophoneNothingRecords.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** What DetectSettingsActivity sends with a reference: two bars of four crotchets at 120 bpm. */
    private Intent withReference() throws Exception {
        // The reference notes are serialised as a JSON array of {frequency, startMs, endMs}, and
        // only this string goes in ref_notes_json.
        JSONArray notes = new JSONArray();
        for (int i = 0; i < SCALE.length; i++) {
            // Each note sounds for 450 ms of its 500 ms slot, leaving a 50 ms gap. For example, i
            // = 7 gives startMs 3500 and endMs 3950.
            notes.put(new JSONObject().put("frequency", SCALE[i]).put("startMs", i * 500).put("endMs", i * 500 + 450));
        }
        // Tempo, metre and key are passed twice, as the screen's own extras and as ref_* extras.
        // ref_rhythm_json is left empty, so the only reference content is the note list.
        return new Intent(app, DetectActivity.class).putExtra("beatsPerMeasure", 4).putExtra("bpm", 120)
                .putExtra("trainingStage", 3).putExtra("keySignature", "C").putExtra("countdownDoneExternally", true)
                .putExtra("ref_notes_json", notes.toString()).putExtra("ref_rhythm_json", "").putExtra("ref_key", "C").putExtra("ref_bpm", 120);
    }

    /** Records while the microphone plays, stops with the start button and waits for the verdict. */
    private DetectActivity take(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before any view is read.
        DetectActivity a = Robolectric.buildActivity(DetectActivity.class, intent).setup().get();
        View root = a.getWindow().getDecorView();
        // The take only starts once a text "停止" is showing, which is taken as the sign that
        // recording has begun.
        assertTrue(TestAudio.waitFor(() -> MicActivitiesTest.shows(root, "停止")));
        // Real time, not looper time, has to pass here so the recorder can read queued audio
        // before the stop click.
        Thread.sleep(1500);
        // The same button that reads "停止" while recording ends the take when clicked.
        MicActivitiesTest.textStarting(root, "停止").performClick();
        // The take is judged once the report button becomes visible; a refused take never shows it
        // (see aSilentTakeIsRefused).
        assertTrue(TestAudio.waitFor(() -> reportShown(root)));
        return a;
    }

    /**
     * True only if some TextView under root reads exactly "查看小节报告" and is VISIBLE. A hidden or
     * missing button gives false.
     */
    private static boolean reportShown(View root) {
        for (TextView t : MicActivitiesTest.texts(root, new java.util.ArrayList<>())) {
            if (t.getText().toString().equals("查看小节报告") && t.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    /** Opens the bar report the way the detect screen does and returns its texts. */
    private String report(DetectActivity a) {
        // Clicks the report button on the detect screen.
        MicActivitiesTest.textStarting(a.getWindow().getDecorView(), "查看小节报告").performClick();
        // getNextStartedActivity returns the intent the click fired without launching it; the
        // Intent overload below builds and reads the report.
        return report(shadowOf(a).getNextStartedActivity());
    }

    private String report(Intent next) {
        // Fails early if the intent targets anything other than the report screen.
        assertEquals(BarEvaluationReportActivity.class.getName(), next.getComponent().getClassName());
        BarEvaluationReportActivity r = Robolectric.buildActivity(BarEvaluationReportActivity.class, next).setup().get();
        StringBuilder sb = new StringBuilder();
        // Each text ends with a newline, so tests can use [^\n]* to tie a ✓ or ✗ to the same line
        // as its bar heading.
        for (TextView t : MicActivitiesTest.texts(r.getWindow().getDecorView(), new java.util.ArrayList<>())) sb.append(t.getText()).append('\n');
        return sb.toString();
    }

    @Test
    public void aTakeThatMatchesTheReferenceScoresHighAndEveryBarIsRight() throws Exception {
        // The microphone plays the reference scale unchanged, so both bars are expected to match.
        grantMic();
        TestAudio.playNotes(SCALE, 0.5, 0.3, 44100);
        String report = report(take(withReference()));
        assertTrue(report, report.contains("第1小节") && report.contains("第2小节"));
        // A single ✗ anywhere in the report would mean some bar was judged wrong.
        assertFalse(report, report.contains("✗"));
    }

    @Test
    public void aWrongBarIsMarked() throws Exception {
        // Bar 1 is played as written and bar 2 is put off pitch, so only the second heading should
        // carry ✗.
        grantMic();
        double[] played = SCALE.clone();
        // Notes 4 to 7 (bar 2) are multiplied by 1.414, close to √2, which is six semitones up.
        // For example, 392 Hz becomes about 554.3 Hz, far from the reference G4.
        for (int i = 4; i < 8; i++) played[i] = SCALE[i] * 1.414;
        TestAudio.playNotes(played, 0.5, 0.3, 44100);
        String report = report(take(withReference()));
        // (?s) lets . cross newlines, while [^\n]* keeps each mark on the same line as its own bar
        // heading.
        assertTrue(report, report.matches("(?s).*第1小节[^\\n]*✓.*") && report.matches("(?s).*第2小节[^\\n]*✗.*"));
        // the stored take keeps its bars' tempo stability and expression
        java.util.List<com.alsanex.audio.OfflineAnalyzer.MeasureResult> bars = BarEvaluationReportActivity.BarEvaluationDataHolder.measureDetails;
        // The test reads record 0 as the record of the take it just made.
        PracticeRecordManager.PracticeRecord record = new PracticeRecordManager(app).getAllRecords().get(0);
        // measureDetails holds the two bars of this take. The stored tempo stability is expected
        // to be their plain average, within 0.01.
        assertEquals((bars.get(0).tempoStabilityScore + bars.get(1).tempoStabilityScore) / 2f, record.tempoStabilityScore, 0.01);
        // stabilityScore is expected to hold the same value as tempoStabilityScore.
        assertEquals(record.tempoStabilityScore, record.stabilityScore, 0.01);
        assertEquals((bars.get(0).expressionScore + bars.get(1).expressionScore) / 2f, record.expressionScore, 0.01);

        // J45: the take waits among the past mistakes, whose review practises its wrong bar again
        ErrorAnalysisActivity errors = Robolectric.buildActivity(ErrorAnalysisActivity.class).setup().get();
        // The first card in the error list is taken to be this take, since it has a wrong bar.
        View card = ((android.view.ViewGroup) errors.findViewById(R.id.layoutErrorList)).getChildAt(0);
        card.findViewById(R.id.cardErrorRecord).performClick();
        // Clicking the card reloads the static bar list for the stored take, so it again holds two
        // bars.
        assertEquals(2, BarEvaluationReportActivity.BarEvaluationDataHolder.measureDetails.size());
        String stored = report(shadowOf(errors).getNextStartedActivity());
        // In the regex, [6-9]\d covers 60 to 99 and 100 is matched separately, so the right bar
        // must have stored a score of at least 60.
        assertTrue(stored, stored.matches("(?s).*第1小节  ([6-9]\\d|100)分.*")); // the right bar's stored score
        // The review button reopens the detect screen with source "error_review" and only the
        // wrong bar, "2", as the focus.
        card.findViewById(R.id.btnReview).performClick();
        Intent review = shadowOf(errors).getNextStartedActivity();
        assertEquals(DetectActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("error_review", review.getStringExtra("source"));
        assertEquals("2", review.getStringExtra("focus_bars"));

        // J46, E14: the growth panel lists the take and shares it as a card image through the FileProvider
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class).setup().get();
        android.view.ViewGroup rows = progress.findViewById(R.id.layoutRecordList);
        // The row count is read before filtering. After "全部" it must be the same, so the rebuild
        // must not add duplicate rows.
        int listed = rows.getChildCount();
        MicActivitiesTest.textStarting(progress.getWindow().getDecorView(), "全部").performClick(); // a filter rebuilds the list in place
        assertEquals(listed, rows.getChildCount());
        // Exactly one share button is expected in the panel.
        assertEquals(1, MicActivitiesTest.texts(progress.getWindow().getDecorView(), new java.util.ArrayList<>()).stream()
                .filter(t -> t.getText().toString().startsWith("📤 分享成绩单")).count());
        MicActivitiesTest.textStarting(progress.getWindow().getDecorView(), "📤 分享成绩单").performClick();
        androidx.appcompat.app.AlertDialog share = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first item of the share dialog is the option expected to produce a PNG card.
        share.getListView().performItemClick(null, 0, 0);
        Intent chooser = shadowOf(progress).getNextStartedActivity();
        // The started intent is a chooser, and the actual send intent is carried in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());

        // J45: the take's beat and rhythm are stored from its playing (its bars' rhythm is right); a take that drifts off the beat stores less beat
        com.alsanex.evaluation.DetectEvaluator.EvaluationReport onBeat = com.alsanex.evaluation.EvaluationHistory.getAllReports().get(0);
        // The same off-pitch bar is played again, with the second argument raised from 0.5 to 0.6.
        // The report for this second take becomes entry 0 of EvaluationHistory, while onBeat keeps
        // the first one.
        TestAudio.playNotes(played, 0.6, 0.3, 44100);
        take(withReference());
        com.alsanex.evaluation.DetectEvaluator.EvaluationReport offBeat = com.alsanex.evaluation.EvaluationHistory.getAllReports().get(0);
        // Dimension 2 of the first take must reach 100 within 0.1.
        assertEquals(100, onBeat.dimensions.get(2).score, 0.1);
        // Dimension 1 of the first take must beat the second take's by more than 10 points. Both
        // scores are printed in the failure message.
        assertTrue(onBeat.dimensions.get(1).score + " vs " + offBeat.dimensions.get(1).score, onBeat.dimensions.get(1).score > offBeat.dimensions.get(1).score + 10);
    }

    @Test
    public void stageTwoFromTheCountdownSendsTheTakeToTheBackendAndShowsItsNotes() throws Exception {
        // The student login is in place so that the later server analysis has an account.
        grantMic();
        TestAccount.INSTANCE.logIn(app, "student");
        CountdownActivity c = Robolectric.buildActivity(CountdownActivity.class,
                new Intent(app, CountdownActivity.class).putExtra("bpm", 150).putExtra("beatsPerMeasure", 3)).setup().get();
        Intent next = null;
        // The looper advances 300 ms per pass, for up to 100 passes (30 s of looper time), until
        // the countdown starts the next screen.
        for (int i = 0; i < 100 && next == null; i++) {
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            next = shadowOf(c).getNextStartedActivity();
        }
        assertNotNull(next);
        // This countdown hands the detect screen training stage 2.
        assertEquals(2, next.getIntExtra("trainingStage", 0));
        // G4 and A4 (392 and 440 Hz) alternate, so the server result is checked for both names.
        TestAudio.playNotes(new double[]{392, 440, 392, 440, 392, 440}, 0.4, 0.2, 44100);
        DetectActivity a = take(next);
        View root = a.getWindow().getDecorView();
        // Clicking "服务器分析" sends the take off for analysis; the result shows up later as a text
        // beginning "服务器检出 ".
        MicActivitiesTest.textStarting(root, "服务器分析").performClick();
        assertTrue(TestAudio.waitFor(() -> MicActivitiesTest.texts(root, new java.util.ArrayList<>()).stream()
                .anyMatch(t -> t.getText().toString().startsWith("服务器检出 "))));
        String heard = MicActivitiesTest.textStarting(root, "服务器检出 ").getText().toString();
        assertTrue(heard, heard.contains("G4") && heard.contains("A4"));
        // J61: the bar report's beat grid gets the take's 3 beats a bar, each as long as the tempo makes it
        MicActivitiesTest.textStarting(root, "查看小节报告").performClick();
        Intent toReport = shadowOf(a).getNextStartedActivity();
        // The 3 beats a bar set on the countdown must reach the report intent unchanged.
        assertEquals(3, toReport.getIntExtra("beatsPerMeasure", 0));
        BarEvaluationReportActivity r = Robolectric.buildActivity(BarEvaluationReportActivity.class, toReport).setup().get();
        // The "按拍音准" heading is located, and the view placed right after it in the same parent is
        // taken as the beat grid.
        TextView grid = MicActivitiesTest.textStarting(r.getWindow().getDecorView(), "按拍音准");
        android.view.ViewGroup page = (android.view.ViewGroup) grid.getParent();
        // The grid holds one child per beat, so a 3/4 take gives 3.
        assertEquals(3, ((android.view.ViewGroup) page.getChildAt(page.indexOfChild(grid) + 1)).getChildCount());
    }

    /** A 16-bit mono WAV of the notes, each sounding for its first 60% of secondsEach. */
    static java.io.File wav(android.content.Context app, double[] hz, double secondsEach) throws Exception {
        // The sample count is notes × seconds × 22050. For example, SCALE at 0.5 s gives 8 × 0.5 ×
        // 22050 = 88200 samples, which is 176400 data bytes.
        int sr = 22050, n = (int) (hz.length * secondsEach * sr);
        // A 44-byte header is followed by 2 bytes per sample. Little-endian order is what the
        // RIFF/WAV format requires.
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 2 * n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The header holds the RIFF size (36 + data bytes) and a 16-byte fmt chunk with format 1
        // (PCM), 1 channel, the sample rate, a byte rate of 2*sr, block align 2 and 16 bits per
        // sample, followed by the data chunk length.
        b.put("RIFF".getBytes()).putInt(36 + 2 * n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(sr).putInt(2 * sr).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(2 * n);
        for (int i = 0; i < n; i++) {
            double t = (double) i / sr;
            // k is the index of the note whose slot holds time t; since t stays below
            // hz.length*secondsEach, k stays within hz.
            int k = (int) (t / secondsEach);
            // After 60% of the slot the sample is silence. For example, t = 0.35 s with 0.5 s
            // slots gives k = 0, and 0.35 > 0.3, so the sample is 0. Otherwise the sine has
            // amplitude 12000 out of 32767.
            b.putShort((short) (t - k * secondsEach > 0.6 * secondsEach ? 0 : 12000 * Math.sin(2 * Math.PI * hz[k] * t)));
        }
        // The name is fixed, so every call overwrites the same file in the cache directory.
        java.io.File f = new java.io.File(app.getCacheDir(), "reference.wav");
        java.nio.file.Files.write(f.toPath(), b.array());
        return f;
    }

    /** A reference recording picked in AudioReferenceActivity becomes the reference of a read-only take. */
    @Test
    public void aPickedReferenceRecordingJudgesTheTake() throws Exception {
        // The picked file is delivered straight to onActivityResult with request code 100,
        // skipping a real picker.
        grantMic();
        AudioReferenceActivity r = Robolectric.buildActivity(AudioReferenceActivity.class).setup().get();
        r.onActivityResult(100, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(wav(app, SCALE, 0.5))));
        View start = r.findViewById(R.id.btnStartPractice);
        // The start button is enabled once the picked recording has been read, so the test waits
        // for it.
        assertTrue(TestAudio.waitFor(start::isEnabled));
        start.performClick();
        Intent detect = shadowOf(r).getNextStartedActivity();
        // A reference taken from a recording opens the detect screen in read-only mode.
        assertTrue(detect.getBooleanExtra("read_only_mode", false));
        TestAudio.playNotes(SCALE, 0.5, 0.3, 44100);
        // countdownDoneExternally is added to the intent so that take() can find the stop button
        // right after setup.
        String report = report(take(detect.putExtra("countdownDoneExternally", true)));
        assertTrue(report, report.contains("对照参考") && report.contains("第1小节"));
    }

    /** J62: a stage of a piece records through the detect screen, keeps its score, and the old home offers to resume. */
    @Test
    public void aSelfStudyStageIsScoredAndTheOldHomeResumesThePiece() throws Exception {
        grantMic();
        // The plan asks for bars 1 to 2 and reuses the scale's notes at 120 bpm.
        Intent plan = new Intent(app, SelfStudyActivity.class).putExtra("song_name", "音阶").putExtra("plan_ms_start", 1)
                .putExtra("plan_ms_end", 2).putExtra("ref_notes_json", withReference().getStringExtra("ref_notes_json")).putExtra("ref_bpm", 120);
        SelfStudyActivity s = Robolectric.buildActivity(SelfStudyActivity.class, plan).setup().get();
        MicActivitiesTest.textStarting(s.getWindow().getDecorView(), "第3关").performClick();
        Intent stage = shadowOf(s).getNextStartedActivity();
        assertTrue(stage.getBooleanExtra("selfStudyMode", false));
        // The plan's bar range becomes the stage's focus_bars, "1,2".
        assertEquals("1,2", stage.getStringExtra("focus_bars"));
        TestAudio.playNotes(SCALE, 0.5, 0.3, 44100);
        take(stage.putExtra("countdownDoneExternally", true));
        // A fresh screen is built from the same plan before the stage's best score is read from
        // preferences.
        Robolectric.buildActivity(SelfStudyActivity.class, plan).setup();
        int best = app.getSharedPreferences("self_study_progress", 0).getInt("stage_3_best", 0);
        // A stage 3 best of at least 60 is expected for a take that plays the reference as
        // written.
        assertTrue("stage 3 scored " + best, best >= 60);

        // The onboarding preference is marked done before the home is built.
        app.getSharedPreferences("onboarding", 0).edit().putBoolean("done", true).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.cardStartPractice).performClick();
        ShadowLooper.idleMainLooper();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Accepting the dialog is expected to start SelfStudyActivity.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent resume = shadowOf(home).getNextStartedActivity();
        assertEquals(SelfStudyActivity.class.getName(), resume.getComponent().getClassName());
        // The resume intent carries the bar end and tempo of the earlier plan.
        assertEquals(2, resume.getIntExtra("session_ms_end", 0));
        assertEquals(120, resume.getIntExtra("ref_bpm", 0));
    }

    /**
     * Idles the main looper first so a dialog posted by the last click is showing. The result is
     * cast to the platform AlertDialog, not the appcompat one used elsewhere in this class.
     */
    private static android.app.AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** J62 from the old home's card: a reference uploaded from a picked WAV is analysed at the stand-in; a search and my samples bring it back. */
    @Test
    public void aSelfStudyReferenceIsUploadedThenFoundBySearchAndInMySamples() throws Exception {
        // A student login is made before the home screen is built.
        TestAccount.INSTANCE.logIn(app, "student");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MicActivitiesTest.textStarting(home.getWindow().getDecorView(), "📖 五步自学").performClick();
        SelfStudyActivity s = Robolectric.buildActivity(SelfStudyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View root = s.getWindow().getDecorView();
        MicActivitiesTest.textStarting(root, "⬆ 上传示范").performClick();
        // The upload button starts a picker for a result, and receiveResult answers it with the
        // generated WAV.
        Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(wav(app, SCALE, 0.5))));
        assertTrue(TestAudio.waitFor(() -> MicActivitiesTest.texts(root, new java.util.ArrayList<>()).stream()
                .anyMatch(t -> t.getText().toString().startsWith("已带参考音符 8 个"))));

        // A fresh screen for another song starts with no reference, so it shows the no-reference
        // line.
        SelfStudyActivity fresh = Robolectric.buildActivity(SelfStudyActivity.class, new Intent(app, SelfStudyActivity.class).putExtra("song_name", "x")).setup().get();
        View root2 = fresh.getWindow().getDecorView();
        assertTrue(MicActivitiesTest.shows(root2, "没有参考音符：按节拍自评"));
        MicActivitiesTest.textStarting(root2, "🔍 搜索参考").performClick();
        android.app.AlertDialog search = latestDialog();
        ((android.widget.EditText) ClassicActivitiesTest.findEdit(search.getWindow().getDecorView())).setText("示范");
        // The search text "示范" is in the dialog's first EditText before it is submitted.
        search.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // A results dialog replacing the search dialog is the sign the search has returned.
        assertTrue(TestAudio.waitFor(() -> latestDialog() != search));
        android.app.AlertDialog picker = latestDialog();
        // Picking the first match must load its eight notes, and the song name saved to
        // preferences must start with "示范 · ".
        shadowOf(picker).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(MicActivitiesTest.textStarting(root2, "已带参考音符 8 个").getText().toString().contains("示范"));
        assertTrue(app.getSharedPreferences("self_study_progress", 0).getString("current_song_name", "").startsWith("示范 · "));

        SelfStudyActivity third = Robolectric.buildActivity(SelfStudyActivity.class, new Intent(app, SelfStudyActivity.class).putExtra("song_name", "y")).setup().get();
        View root3 = third.getWindow().getDecorView();
        MicActivitiesTest.textStarting(root3, "📂 我的示范").performClick();
        // The list of uploaded samples opens in a third dialog, different from both earlier ones.
        assertTrue(TestAudio.waitFor(() -> latestDialog() != picker && latestDialog() != search));
        shadowOf(latestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        assertTrue(MicActivitiesTest.textStarting(root3, "已带参考音符 8 个") != null);

        // a search at a chosen tempo: the piece found is practised at 72, in 3/4, and judged on 3 beats
        MicActivitiesTest.textStarting(root3, "🔍 按速度搜").performClick();
        android.app.AlertDialog atTempo = latestDialog();
        // The tempo search holds two EditTexts in one parent: child 0 takes the query and child 1
        // the tempo.
        android.view.ViewGroup fields = (android.view.ViewGroup) ClassicActivitiesTest.findEdit(atTempo.getWindow().getDecorView()).getParent();
        ((android.widget.EditText) fields.getChildAt(0)).setText("示范");
        ((android.widget.EditText) fields.getChildAt(1)).setText("72");
        atTempo.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestAudio.waitFor(() -> latestDialog() != atTempo));
        shadowOf(latestDialog()).clickOnItem(0);
        ShadowLooper.idleMainLooper();
        // The loaded piece must show the searched tempo, ♩=72, at the end of its line.
        assertTrue(MicActivitiesTest.textStarting(root3, "已带参考音符 8 个").getText().toString().endsWith("♩=72"));
        // Choosing 3/4 must reach the stage-1 intent as 3 beats a bar.
        MicActivitiesTest.textStarting(root3, "3/4").performClick();
        MicActivitiesTest.textStarting(root3, "第1关 · 认谱").performClick();
        assertEquals(3, shadowOf(third).getNextStartedActivity().getIntExtra("beatsPerMeasure", 0));
    }

    /** J62: a search with no match says so and lets another search start. */
    @Test
    public void aSelfStudySearchWithoutAMatchSaysSo() throws Exception {
        // This screen is built with no song or reference extras.
        SelfStudyActivity s = Robolectric.buildActivity(SelfStudyActivity.class, new Intent(app, SelfStudyActivity.class)).setup().get();
        MicActivitiesTest.textStarting(s.getWindow().getDecorView(), "🔍 搜索参考").performClick();
        android.app.AlertDialog search = latestDialog();
        View box = search.getWindow().getDecorView();
        ((android.widget.EditText) ClassicActivitiesTest.findEdit(box)).setText("没有这首");
        search.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestAudio.waitFor(() -> MicActivitiesTest.shows(box, "未找到匹配曲目")));
        // After a miss, the search button stays enabled so another search can be made.
        assertTrue(search.getButton(android.app.AlertDialog.BUTTON_POSITIVE).isEnabled());
    }

    /** J62: a beat of the piece is counted in, recorded to WAV and judged against the reference's note at that beat. */
    @Test
    public void aSelfStudyBeatIsCountedInRecordedAndJudged() throws Exception {
        // The reference is the scale at 120 bpm with 4 beats a bar, so beat b of bar 1 expects
        // SCALE[b-1].
        grantMic();
        SelfStudyActivity s = Robolectric.buildActivity(SelfStudyActivity.class, new Intent(app, SelfStudyActivity.class)
                .putExtra("song_name", "音阶").putExtra("ref_notes_json", withReference().getStringExtra("ref_notes_json"))
                .putExtra("ref_bpm", 120).putExtra("ref_time_sig", 4)).setup().get();
        MicActivitiesTest.textStarting(s.getWindow().getDecorView(), "🥁 逐拍练").performClick();
        View grid = latestDialog().getWindow().getDecorView();
        // Beat 2 is played right (D4, SCALE[1]). Beat 3 expects E4 but is played as C4, which
        // should read "E4 ✗ C4".
        for (int beat = 2; beat <= 3; beat++) {
            TestAudio.playTone(beat == 2 ? SCALE[1] : SCALE[0], 44100);
            // The clickable card is the parent of the text "1-b", for bar 1, beat b.
            View card = (View) MicActivitiesTest.textStarting(grid, "1-" + beat).getParent();
            card.performClick();
            // Four beats of 500 ms plus 1 ms of looper time take the count-in past its end, after
            // which "🎙" should show.
            ShadowLooper.idleMainLooper(4 * 500 + 1, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertTrue(MicActivitiesTest.shows(grid, "🎙"));
            // Real time lets the recorder read the tone; another 501 ms of looper time then covers
            // the one-beat recording window.
            Thread.sleep(600);
            ShadowLooper.idleMainLooper(501, java.util.concurrent.TimeUnit.MILLISECONDS);
            String want = beat == 2 ? "D4 ✓" : "E4 ✗ C4";
            assertTrue(TestAudio.waitFor(() -> MicActivitiesTest.texts(grid, new java.util.ArrayList<>()).stream()
                    .anyMatch(t -> t.getText().toString().equals(want))));
        }
        java.io.File[] takes = new java.io.File(s.getExternalFilesDir(null), "recordings").listFiles();
        // Each judged beat leaves one file in the recordings folder, so two beats give two files.
        assertEquals(2, takes.length);
    }

    /** J62: a note tapped on the web staff is practised alone until the microphone holds it. */
    @Test
    public void aSelfStudyNoteTappedOnTheStaffIsPractisedUntilHeld() throws Exception {
        grantMic();
        SelfStudyActivity s = Robolectric.buildActivity(SelfStudyActivity.class, new Intent(app, SelfStudyActivity.class)
                .putExtra("song_name", "音阶").putExtra("ref_notes_json", withReference().getStringExtra("ref_notes_json"))).setup().get();
        View root = s.getWindow().getDecorView();
        // find locates the staff WebView. The last script it ran lists the eight reference note
        // names.
        android.webkit.WebView web = (android.webkit.WebView) find(root, android.webkit.WebView.class);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("showNotes('C4,D4,E4,F4,G4,A4,B4,C5')"));
        // G4 (SCALE[4]) is played before the tap, so the note can be held straight away.
        TestAudio.playTone(SCALE[4], 44100);
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        // onNoteTap(4) is invoked by reflection on the object registered under the name "Android",
        // as the page's script would call it. Index 4 is the fifth note, G4.
        bridge.getClass().getMethod("onNoteTap", int.class).invoke(bridge, 4);
        ShadowLooper.idleMainLooper();
        assertTrue(MicActivitiesTest.shows(root, "⏹ 停止"));
        assertTrue(TestAudio.waitFor(() -> MicActivitiesTest.texts(root, new java.util.ArrayList<>()).stream()
                .anyMatch(t -> t.getText().toString().startsWith("✓ 掌握 第 5 个音 G4"))));
        // Holding the note must end with the script call that highlights note 4 as right.
        assertEquals("highlight(4,true)", shadowOf(web).getLastEvaluatedJavascript());
        MicActivitiesTest.textStarting(root, "⏹ 停止").performClick();
    }

    /** The old home's "continue last practice" on a scale, as a stage start leaves the progress prefs. */
    private SelfStudyActivity scalePiece() throws Exception {
        // The preferences are set up so the old home offers to continue the scale. A nonzero
        // last_practice_time is part of that state.
        app.getSharedPreferences("self_study_progress", 0).edit().putLong("last_practice_time", 1).putString("last_audio_name", "音阶")
                .putString("current_song_name", "音阶").putString("last_ref_notes", withReference().getStringExtra("ref_notes_json"))
                .putInt("last_ref_bpm", 120).commit();
        app.getSharedPreferences("onboarding", 0).edit().putBoolean("done", true).commit();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.cardStartPractice).performClick();
        ShadowLooper.idleMainLooper();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The intent fired by accepting the resume dialog is used to build the self-study screen.
        return Robolectric.buildActivity(SelfStudyActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static boolean startsWith(View root, String prefix) {
        // Each call advances the main looper by 60 ms so posted UI updates run. Inside waitFor
        // this also moves the screen's timers forward.
        ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.MILLISECONDS);
        return MicActivitiesTest.texts(root, new java.util.ArrayList<>()).stream().anyMatch(t -> t.getText().toString().startsWith(prefix));
    }

    /** J62: a whole pass of the piece is recorded to WAV and followed note by note; a pass cut short counts the notes not reached. */
    @Test
    public void aSelfStudyWholePassIsFollowedAndScored() throws Exception {
        grantMic();
        SelfStudyActivity s = scalePiece();
        MicActivitiesTest.textStarting(s.getWindow().getDecorView(), "🎼 整曲实时练").performClick();
        View box = latestDialog().getWindow().getDecorView();
        MicActivitiesTest.textStarting(box, "📋 本遍").performClick();
        // The pass list says no pass has been made yet before the first one.
        assertTrue(MicActivitiesTest.shows(box, "还没练过一遍"));
        TestAudio.playNotes(SCALE, 0.5, 0.3, 44100);
        MicActivitiesTest.textStarting(box, "▶ 开始").performClick();
        // All eight notes played on time must give pass 1 a score of 100 with 8/8 correct.
        assertTrue(TestAudio.waitFor(() -> startsWith(box, "第 1 遍：100 分，奏准 8/8")));
        // A file longer than its 44-byte header shows that audio was written for pass 1.
        assertTrue(new java.io.File(s.getCacheDir(), "whole_song_1.wav").length() > 44);
        assertTrue(TestAudio.waitFor(() -> startsWith(box, "▶ 开始")));

        // No notes are queued, so the second pass hears only silence.
        TestAudio.playNotes(new double[0], 0.5, 0, 44100);
        MicActivitiesTest.textStarting(box, "▶ 开始").performClick();
        assertTrue(TestAudio.waitFor(() -> startsWith(box, "⏹ 停止")));
        MicActivitiesTest.textStarting(box, "⏹ 停止").performClick();
        // A pass stopped early counts every note not reached as missed: 0/8 correct and 8 missed.
        assertTrue(TestAudio.waitFor(() -> startsWith(box, "第 2 遍：0 分，奏准 0/8，没奏准 8 个")));
        MicActivitiesTest.textStarting(box, "📋 本遍").performClick();
        // The list entry for pass 2 names the missed notes, starting with C4 D4.
        assertTrue(startsWith(box, "第 2 遍") && MicActivitiesTest.textStarting(box, "第 2 遍").getText().toString().contains("没奏准： C4 D4"));
        MicActivitiesTest.textStarting(box, "✕").performClick();
        // After "✕", no text starts with "第 1 遍" any more.
        assertFalse(startsWith(box, "第 1 遍"));
        MicActivitiesTest.textStarting(box, "↺ 重来").performClick();
        // After "↺ 重来", pass 2 is gone as well.
        assertFalse(startsWith(box, "第 2 遍"));
    }

    /** J62: the piece's quiz is handed in only when every question is answered; wrong answers go to the error bank. */
    @Test
    public void aSelfStudyQuizIsMarkedAndItsMistakesBanked() throws Exception {
        // Opens the quiz on the resumed scale.
        SelfStudyActivity s = scalePiece();
        MicActivitiesTest.textStarting(s.getWindow().getDecorView(), "📝 本曲小测").performClick();
        android.app.AlertDialog quiz = latestDialog();
        View box = quiz.getWindow().getDecorView();
        MicActivitiesTest.textStarting(box, "交卷").performClick();
        // Handing in with nothing answered is refused and the five open questions are counted.
        assertTrue(MicActivitiesTest.shows(box, "还有 5 题没答"));
        // notes[q] is the right answer to question q. The first two questions are answered right
        // and the last three wrong.
        String[] notes = {"C4", "D4", "F4", "G4", "B4"};
        for (int q = 0; q < 5; q++) {
            int qq = q;
            MicActivitiesTest.textStarting(box, "题目").performClick();
            // Question q is chosen from a list dialog, and the box then shows "第 q+1/5 题".
            shadowOf(latestDialog()).clickOnItem(q);
            ShadowLooper.idleMainLooper();
            assertTrue(startsWith(box, "第 " + (q + 1) + "/5 题"));
            // For a wrong answer, the first visible text that looks like a note name (letter,
            // optional #, octave digit) and differs from the right one is clicked.
            String name = q < 2 ? notes[q] : MicActivitiesTest.texts(box, new java.util.ArrayList<>()).stream()
                    .map(t -> t.getText().toString()).filter(t -> t.matches("[A-G]#?[0-9]") && !t.equals(notes[qq]))
                    .findFirst().get();
            MicActivitiesTest.textStarting(box, name).performClick();
        }
        MicActivitiesTest.textStarting(box, "交卷").performClick();
        // With 2 right out of 5, the score is 2 × 100 / 5 = 40.
        assertTrue(MicActivitiesTest.shows(box, "答对 2 题，答错 3 题，共 5 题（40 分）"));
        MicActivitiesTest.textStarting(box, "看解析").performClick();
        // The analysis states the right note for the wrongly answered questions 3 and 5.
        assertTrue(startsWith(box, "第 3 题：应为 F4") && startsWith(box, "第 5 题：应为 B4"));
        quiz.dismiss();
        ShadowLooper.idleMainLooper();
        // After the dialog is dismissed and the looper idled, the piece's error bank holds the
        // three wrong answers.
        assertEquals(3, new JSONArray(app.getSharedPreferences("self_study_progress", 0).getString("errbank_音阶", "[]")).length());
    }

    /** J62: the tempo and the bar range are checked before they are taken. */
    @Test
    public void aSelfStudyTempoAndRangeAreChecked() throws Exception {
        // Builds the self-study screen with the scale already resumed.
        SelfStudyActivity s = scalePiece();
        View root = s.getWindow().getDecorView();
        // Tapping the reference line opens the tempo dialog.
        MicActivitiesTest.textStarting(root, "已带参考音符").performClick();
        View box = latestDialog().getWindow().getDecorView();
        ((android.widget.EditText) ClassicActivitiesTest.findEdit(box)).setText("300");
        MicActivitiesTest.textStarting(box, "确定").performClick();
        // 300 is outside 30 to 240, so the field gets an error and the tempo is not taken.
        assertEquals("速度要在 30 到 240 之间", ((android.widget.EditText) ClassicActivitiesTest.findEdit(box)).getError().toString());
        ((android.widget.EditText) ClassicActivitiesTest.findEdit(box)).setText("90");
        MicActivitiesTest.textStarting(box, "确定").performClick();
        // A valid tempo of 90 replaces ♩=120 in the reference line.
        assertTrue(startsWith(root, "已带参考音符 8 个，♩=90"));

        MicActivitiesTest.textStarting(root, "✎ 改范围").performClick();
        View range = latestDialog().getWindow().getDecorView();
        java.util.List<android.widget.EditText> edits = new java.util.ArrayList<>();
        for (TextView t : MicActivitiesTest.texts(range, new java.util.ArrayList<>())) if (t instanceof android.widget.EditText) edits.add((android.widget.EditText) t);
        // The start field is disabled until "只练几小节" is checked.
        assertFalse(edits.get(0).isEnabled());
        ((android.widget.CheckBox) MicActivitiesTest.textStarting(range, "只练几小节")).setChecked(true);
        edits.get(0).setText("3");
        edits.get(1).setText("2");
        MicActivitiesTest.textStarting(range, "确定").performClick();
        // An end bar (2) before the start bar (3) is rejected, with the error on the end field.
        assertEquals("小节范围不对", edits.get(1).getError().toString());
        edits.get(1).setText("4");
        MicActivitiesTest.textStarting(range, "确定").performClick();
        assertTrue(MicActivitiesTest.shows(root, "练第3-4小节"));
        MicActivitiesTest.textStarting(root, "第1关").performClick();
        // The accepted range 3 to 4 becomes the focus_bars of the next stage started.
        assertEquals("3,4", shadowOf(s).getNextStartedActivity().getStringExtra("focus_bars"));
    }

    /**
     * Depth-first search that returns the first view of the given type in pre-order, or null if
     * none is found.
     */
    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            View f = find(((android.view.ViewGroup) v).getChildAt(i), type);
            if (f != null) return f;
        }
        return null;
    }

    @Test
    public void withoutTheMicrophoneNothingRecords() {
        // The screen is built without a reference, and the denied result is delivered by hand; -1
        // is PackageManager.PERMISSION_DENIED.
        DetectActivity a = Robolectric.buildActivity(DetectActivity.class, withoutRef()).setup().get();
        a.onRequestPermissionsResult(3101, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        View root = a.getWindow().getDecorView();
        assertTrue(MicActivitiesTest.shows(root, "没有麦克风权限，无法检测"));
        // The start control must be disabled so nothing can be recorded.
        assertFalse(MicActivitiesTest.textStarting(root, "开始").isEnabled());
    }

    @Test
    public void aSilentTakeIsRefused() throws Exception {
        grantMic();
        // Only silence is queued, so the take has no notes to judge.
        TestAudio.playNotes(new double[0], 0.5, 0, 44100);
        DetectActivity a = Robolectric.buildActivity(DetectActivity.class, withoutRef()).setup().get();
        View root = a.getWindow().getDecorView();
        assertTrue(TestAudio.waitFor(() -> MicActivitiesTest.shows(root, "停止")));
        // The take runs 800 ms of real time before it is stopped.
        Thread.sleep(800);
        MicActivitiesTest.textStarting(root, "停止").performClick();
        assertTrue(TestAudio.waitFor(() -> MicActivitiesTest.texts(root, new java.util.ArrayList<>()).stream()
                .anyMatch(t -> t.getText().toString().startsWith("未检测到有效演奏"))));
        // A refused take must not offer the bar report.
        assertFalse(reportShown(root));
    }

    /**
     * A bare intent: 120 bpm and stage 2, with no reference notes. countdownDoneExternally is set
     * here too.
     */
    private Intent withoutRef() {
        return new Intent(app, DetectActivity.class).putExtra("bpm", 120).putExtra("trainingStage", 2).putExtra("countdownDoneExternally", true);
    }
}
