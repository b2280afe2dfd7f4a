/*
 * Drives the practice-drill activity end to end under Robolectric. Each test opens it from the
 * home card, feeds the microphone a synthetic tone through TestAudio, advances the main looper and
 * polls the drill's public step, targets, right and wrong fields. Shared state lives in two
 * places: the static audio source, which grantMic fills with silence and quiet clears, and the
 * controller that open() keeps so the drill is destroyed after each test. answer() reads a.step
 * and a.targets before it plays, so it must be called while the drill is on a step whose target is
 * set.
 */
package com.alsanex;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;


import static com.alsanex.ClassicActivitiesTest.find;
import static com.alsanex.ClassicActivitiesTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J63: each drill of 独立练习, opened from the old home's card, scores a right and a wrong answer from the microphone. */
@RunWith(RobolectricTestRunner.class)
public class IndependentPracticeTest {

    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Set only by open(); quiet() uses it to pause, stop and destroy the drill so its recording
     * ends before the next test.
     */
    private ActivityController<IndependentPracticeActivity> controller;

    @Before
    public void grantMic() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // answer() puts this same silent source back after each judged step.
        TestAudio.playNotes(new double[0], 0.5, 0, 44100); // a microphone that paces its silence, as a real one does
    }

    @After
    public void quiet() {
        if (controller != null) controller.pause().stop().destroy();
        // The audio source is static in ShadowAudioRecord, so without clearing it a tone from this
        // test would reach the next test's recorder.
        ShadowAudioRecord.clearSource();
    }

    private IndependentPracticeActivity open() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        find(root(home), "🎯 独立练习").performClick();
        // The drill is built from the intent the home card actually started, so any extras the
        // home puts on it reach the activity as they would on a device.
        Intent started = shadowOf(home).getNextStartedActivity();
        controller = Robolectric.buildActivity(IndependentPracticeActivity.class, started).setup();
        return controller.get();
    }

    private static void tap(IndependentPracticeActivity a, String text) {
        View v = find(root(a), text);
        assertTrue("no " + text, v != null);
        v.performClick();
    }

    private static double hz(int midi) {
        // Equal-tempered pitch with MIDI 69 at 440 Hz. For example, MIDI 60 gives 440 × 2^(-9/12)
        // ≈ 261.63 Hz and 72 gives 523.25 Hz.
        return 440 * Math.pow(2, (midi - 69) / 12.0);
    }

    private static String result(IndependentPracticeActivity a) {
        // Checks ✓ before ✗, and returns an empty string when neither mark is on screen.
        return find(root(a), "✓") != null ? "✓" : find(root(a), "✗") != null ? "✗" : "";
    }

    /** Plays the step's target (or a note a minor third off) until it is judged, then moves to the next step. */
    private static void answer(IndependentPracticeActivity a, boolean right, long before) throws Exception {
        // The step is captured before the tone plays, because the drill moves a.step on once it
        // judges.
        int step = a.step;
        // A wrong answer is three semitones sharp: a target of MIDI 60 is sung as 63, about 311.13
        // Hz.
        TestAudio.playTone(hz(a.targets[step] + (right ? 0 : 3)), 44100);
        // Runs tasks the drill posted within the next `before` milliseconds of looper time; 0 runs
        // only what is already due.
        ShadowLooper.idleMainLooper(before, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The step counts as judged once right plus wrong exceeds its index: step 0 needs one
        // result, step 1 needs two.
        assertTrue(TestAudio.waitFor(() -> a.right + a.wrong > step));
        assertEquals(right ? "✓" : "✗", result(a));
        // Silence followed by a one-second idle keeps the old tone from being judged on the next
        // step.
        TestAudio.playNotes(new double[0], 0.5, 0, 44100);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    public void aPitchRoundScoresRightWrongAndSkips() throws Exception {
        IndependentPracticeActivity a = open();
        tap(a, "🎯 音准");
        tap(a, "看音名唱");
        assertTrue(find(root(a), "目标：" + IndependentPracticeActivity.name(a.targets[0])) != null);
        answer(a, true, 0);
        answer(a, false, 0);
        // Each skip counts as wrong, so one right, one wrong and two skips end the four-step round
        // at 对 1，错 3.
        tap(a, "跳过");
        tap(a, "跳过");
        assertTrue(find(root(a), "本轮完成：对 1，错 3") != null);
    }

    @Test
    public void anIntervalIsSungAboveThePlayedRoot() throws Exception {
        IndependentPracticeActivity a = open();
        tap(a, "↕ 音程");
        tap(a, "纯五度");
        // A perfect fifth is seven semitones, so each target sits 7 above the root the drill
        // plays.
        assertEquals(7, a.targets[0] - a.roots[0]);
        answer(a, true, 800);
        answer(a, false, 800);
        assertEquals(1, a.right);
    }

    @Test
    public void aMelodyIsPlayedThenSungNoteByNote() throws Exception {
        IndependentPracticeActivity a = open();
        tap(a, "🎵 旋律");
        tap(a, "开始");
        // Four melody notes at 700 ms each plus a 100 ms margin give 2900 ms of looper time before
        // the first note is sung.
        answer(a, true, 4 * 700 + 100);
        answer(a, false, 0);
        assertEquals(1, a.wrong);
    }

    @Test
    public void sightReadingIsJudgedByPlayingAndByNaming() throws Exception {
        IndependentPracticeActivity a = open();
        tap(a, "👀 视奏");
        tap(a, "看谱演奏");
        answer(a, true, 0);
        answer(a, false, 0);
        tap(a, "菜单");
        tap(a, "👀 视奏");
        tap(a, "看谱认音");
        String so = IndependentPracticeActivity.solfege(a.targets[0]);
        find(root(a), so, true).performClick();
        // Right is 1 here, not 2, so the counts start over with the new drill.
        assertEquals(1, a.right);
        String next = IndependentPracticeActivity.solfege(a.targets[1]);
        // Taps "re" when the right answer is "do" and "do" otherwise, so this tap is always wrong.
        find(root(a), next.equals("do") ? "re" : "do", true).performClick();
        assertEquals(1, a.wrong);
    }

    @Test
    public void aRhythmTakeIsRecordedAndItsBeatsCompared() throws Exception {
        IndependentPracticeActivity a = open();
        tap(a, "🥁 节奏");
        tap(a, "四分音符");
        tap(a, "第 1 条");
        double[] four = {440, 440, 440, 440};
        TestAudio.playNotes(four, 1.0, 0.3, 44100);
        tap(a, "开始");
        assertTrue(TestAudio.waitFor(() -> find(root(a), "本轮完成") != null));
        assertTrue(find(root(a), "节奏 ✓✓✓") != null);
        // J44: the report takes the round's rhythm score (100, weighted 0.7 with no take in the history)
        EvaluationReportActivity report = Robolectric.buildActivity(EvaluationReportActivity.class).setup().get();
        assertEquals("70", ((android.widget.TextView) report.findViewById(R.id.scoreRhythm)).getText().toString());
        // The same four notes with the second argument halved make the second take miss, and the
        // round ends with no right answers.
        TestAudio.playNotes(four, 0.5, 0.3, 44100);
        tap(a, "开始");
        assertTrue(TestAudio.waitFor(() -> find(root(a), "本轮完成：对 0") != null));
    }

    @Test
    public void withoutTheMicrophoneThePitchDrillAsksForIt() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        IndependentPracticeActivity a = open();
        tap(a, "🎯 音准");
        tap(a, "看音名唱");
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 1 with grant result -1 (PackageManager.PERMISSION_DENIED) replays the user
        // refusing the permission dialog.
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{-1});
        assertTrue(find(root(a), "需要录音权限") != null);
    }
}
