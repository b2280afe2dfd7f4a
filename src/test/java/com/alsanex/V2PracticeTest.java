/*
 * Robolectric tests that exercise the practice screen, the publish screen and the rules beneath
 * them. Each practice test opens V2PracticeActivity through its library and five-step cards and
 * then feeds AudioRecord a synthetic note sequence through TestAudio. It reads its verdict from
 * the info text view. The publish test logs in a teacher on the backend stub and stages a page in
 * PhotoPublishActivity. The last test calls MeterMath, RhythmQuantizer and ScoreValidator
 * directly. The controller field and the static AudioRecord source are shared state, so quiet()
 * must tear both down after each test.
 */
package com.alsanex;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.alsanex.photo.PhotoPublishActivity;
import com.alsanex.photo.PhotoScoreHandoff;
import com.alsanex.v2.engine.MeterMath;
import com.alsanex.v2.model.MusicXmlParser;
import com.alsanex.v2.model.ScoreValidator;
import com.alsanex.v2.ui.V2PracticeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static com.alsanex.ClassicActivitiesTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J58 five-step practice (v2) from its intent, J59 publishing a recognized page, and the v2 rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class V2PracticeTest {

    /**
     * C4 up to C5 in equal-tempered Hz: eight notes, one for each note of the first piece shown in
     * the info text.
     */
    private static final double[] SCALE = {261.63, 293.66, 329.63, 349.23, 392.00, 440.00, 493.88, 523.25};
    private final Application app = ApplicationProvider.getApplicationContext();
    /**
     * Stays null in tests that never call practice(), which is why quiet() checks it.
     */
    private ActivityController<V2PracticeActivity> controller;

    @Before
    public void grantMic() {
        // The permission is granted before any activity is built, so recording starts with the
        // permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void quiet() {
        // Pausing, stopping and destroying the activity ends its recording before the audio source
        // is removed.
        if (controller != null) controller.pause().stop().destroy();
        // The source set through ShadowAudioRecord.setSource is static, so without this the next
        // test's AudioRecord would read this test's notes.
        ShadowAudioRecord.clearSource();
    }

    /** The hub counts the imported catalogue; the five-step card opens practice on its first piece. */
    private V2PracticeActivity practice() {
        // setup() drives the activity through create, start and resume, so its views exist before
        // the clicks.
        controller = Robolectric.buildActivity(V2PracticeActivity.class).setup();
        V2PracticeActivity a = controller.get();
        a.findViewById(R.id.v2_card_score_lib).performClick();
        // The library card only reports the catalogue size in a toast; this checks that exact text
        // before moving on.
        assertEquals("乐谱库:2首", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.v2_card_five_steps).performClick();
        WebView web = a.findViewById(R.id.v2_score_webview);
        // The shadow WebView never loads the renderer asset, so the test calls the registered
        // client's onPageFinished itself with the asset URL.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/score_renderer/index.html");
        assertEquals("📚 C大调音阶 · 8音", ((TextView) a.findViewById(R.id.v2_info_text)).getText().toString());
        return a;
    }

    /**
     * Plays hz as 0.5 s notes at real-time speed with no lead-in; each note sounds for 0.3 s, then
     * 0.2 s of silence. It sleeps for the whole sequence plus 300 ms (4300 ms for eight notes),
     * stops the take and idles the looper so the report is in the info text.
     */
    private static String take(V2PracticeActivity a, double[] hz) throws Exception {
        TestAudio.playNotes(hz, 0.5, 0, 44100, 1);
        a.findViewById(R.id.v2_btn_practice).performClick();
        Thread.sleep(hz.length * 500 + 300);
        a.findViewById(R.id.v2_btn_practice).performClick();
        ShadowLooper.idleMainLooper();
        return ((TextView) a.findViewById(R.id.v2_info_text)).getText().toString();
    }

    @Test
    public void aStepPlayedRightAdvancesAndAWrongNoteFails() throws Exception {
        V2PracticeActivity a = practice();
        String report = take(a, SCALE);
        // The report is the assertion message, so a failure shows what the screen actually said.
        assertTrue(report, report.contains("错音:0") && report.contains("进入下一关"));
        // clone() leaves SCALE intact for later takes; index 2 (E4) becomes F4, giving exactly one
        // wrong note.
        double[] wrong = SCALE.clone();
        wrong[2] = 349.23;
        report = take(a, wrong);
        assertTrue(report, report.contains("错音:1") && !report.contains("第1节 100%"));
    }

    @Test
    public void theTeacherReferenceRecordingYieldsNotes() throws Exception {
        V2PracticeActivity a = practice();
        // Uses the default speed of 4: 0.2 s of silence, then three 0.5 s notes, about 1.7 s of
        // audio in all. That plays out in roughly 0.43 s of wall clock, well inside the 800 ms
        // window below.
        TestAudio.playNotes(new double[]{392.00, 440.00, 493.88}, 0.5, 0.2, 44100);
        View rec = a.findViewById(R.id.v2_btn_record_ref);
        rec.performClick();
        Thread.sleep(800);
        rec.performClick();
        TextView info = a.findViewById(R.id.v2_info_text);
        // Each waitFor gives up after 10 s, so this allows up to four rounds (about 40 s) for the
        // reference to be built.
        for (int i = 0; i < 4 && !info.getText().toString().startsWith("参考已生成: "); i++) TestAudio.waitFor(() -> info.getText().toString().startsWith("参考已生成: "));
        // At least three detected notes are required, which allows for splits up to nine, plus a
        // whole-number tempo.
        assertTrue(info.getText().toString(), info.getText().toString().matches("参考已生成: [3-9]个音 \\d+BPM"));
    }

    /** J59: a textbook page cannot go public; as a class page it reaches the stand-in. */
    @Test
    public void aTextbookPageIsPublishedToTheClassNotThePublic() throws Exception {
        // A fresh teacher account is created on the stub and set in UserManager before the publish
        // screen opens.
        TestAccount.INSTANCE.logIn(app, "teacher");
        // Put runs before buildActivity so the staged page is in place when the activity sets up.
        PhotoScoreHandoff.put(new ArrayList<>(), 90, 4, 0, "练习曲", "fp-1", "<score-partwise/>", new ArrayList<>(), "", false);
        PhotoPublishActivity p = Robolectric.buildActivity(PhotoPublishActivity.class).setup().get();
        View root = p.getWindow().getDecorView();
        // The public-scope option must be disabled for this page.
        assertFalse(find(root, "公共领域（任何人可见）").isEnabled());
        find(root, "同班/同师可见").performClick();
        // texts gathers the TextViews under root; the filter keeps only a Button with exactly this
        // label, and get() throws if none matches.
        MicActivitiesTest.texts(root, new ArrayList<>()).stream().filter(t -> t instanceof android.widget.Button
                && t.getText().toString().equals("☁️ 发布到共享曲库")).findFirst().get().performClick();
        // waitFor keeps idling the main looper while the publish request goes to the stub and
        // back.
        assertTrue(TestAudio.waitFor(() -> find(root, "✅ 已发布到共享曲库") != null));
        assertTrue(((TextView) find(root, "✅ 已发布到共享曲库")).getText().toString().contains("同班"));
    }

    /** The rules under the steps: a dotted crotchet's symbol, and a bar whose notes overrun 4/4. */
    @Test
    public void meterMathAndTheScoreValidatorKeepBarsWhole() throws Exception {
        // 1.5 quarter notes is a dotted quarter, written "q.".
        assertEquals("q.", MeterMath.quartersToSymbol(1.5f));
        // 1.42 snaps up to 1.5 and 0.55 down to 0.5 with the argument 8.
        assertEquals(1.5f, com.alsanex.v2.engine.RhythmQuantizer.quantizeToStandard(1.42f, 8), 0f);
        assertEquals(0.5f, com.alsanex.v2.engine.RhythmQuantizer.quantizeToStandard(0.55f, 8), 0f);
        // A minimal single-part score; divisions of 1 make each duration of 1 one quarter, and 4/4
        // is declared only in bar 1.
        String head = "<score-partwise><part-list><score-part id=\"P1\"/></part-list><part id=\"P1\">";
        String note = "<note><pitch><step>C</step><octave>4</octave></pitch><duration>1</duration><type>quarter</type></note>";
        String time = "<attributes><divisions>1</divisions><time><beats>4</beats><beat-type>4</beat-type></time></attributes>";
        StringBuilder whole = new StringBuilder(head), overrun = new StringBuilder(head);
        // Six bars of four quarters fill 4/4 exactly; the overrun copy adds a fifth quarter to bar
        // 3 only, five beats against four.
        for (int m = 1; m <= 6; m++) {
            String bar = "<measure number=\"" + m + "\">" + (m == 1 ? time : "") + note + note + note + note;
            whole.append(bar).append("</measure>");
            overrun.append(bar).append(m == 3 ? note : "").append("</measure>");
        }
        ScoreValidator.Result ok = ScoreValidator.validate(new MusicXmlParser().parse(whole + "</part></score-partwise>"));
        assertTrue(ok.getSummary(), ok.passed);
        ScoreValidator.Result over = ScoreValidator.validate(new MusicXmlParser().parse(overrun + "</part></score-partwise>"));
        assertFalse(over.getSummary(), over.passed);
    }
}
