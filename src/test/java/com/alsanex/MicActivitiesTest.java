/*
 * Feeds synthetic audio to ShadowAudioRecord through TestAudio and checks what the tuner,
 * sing-to-score, score practice and reference-recording screens make of it. Real time passes with
 * Thread.sleep or TestAudio.waitFor while the screens listen, and the main looper is idled to run
 * what they posted. The class also holds the static view-search helpers texts, textStarting and
 * shows, which other test classes in the package call. These walk the view tree depth first,
 * parent before children.
 */
package com.alsanex;

import android.Manifest;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs that listen through the microphone: tuner (J50), hum-to-score (J48), score practice (J40). */
@RunWith(RobolectricTestRunner.class)
public class MicActivitiesTest {

    @Before
    public void grantMic() {
        // Granted before each test, so the screens can listen without asking first.
        shadowOf((Application) ApplicationProvider.getApplicationContext()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void quiet() {
        // The source is static, so clearing it keeps one test's tone out of the next.
        ShadowAudioRecord.clearSource();
    }

    static List<TextView> texts(View v, List<TextView> out) {
        // Any TextView subclass counts, Buttons and EditTexts included.
        if (v instanceof TextView) out.add((TextView) v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static TextView textStarting(View root, String prefix) {
        // Returns the first match in depth-first order, and throws AssertionError rather than
        // returning null.
        for (TextView t : texts(root, new ArrayList<>())) if (t.getText().toString().startsWith(prefix)) return t;
        throw new AssertionError("no text starting with " + prefix);
    }

    static boolean shows(View root, String text) {
        // Exact equality, so a text that only begins with the label does not match.
        for (TextView t : texts(root, new ArrayList<>())) if (t.getText().toString().equals(text)) return true;
        return false;
    }

    @Test
    public void tunerNamesAPlayedA4() throws Exception {
        TestAudio.playTone(440, 22050);
        TunerActivity a = Robolectric.buildActivity(TunerActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        textStarting(root, "🎤 开始调音").performClick();
        assertTrue(TestAudio.waitFor(() -> shows(root, "A4")));
        a.finish();
    }

    /** With the reference set to A = 442 Hz, a played 442 Hz reads as an in-tune A4. */
    @Test
    public void tunerAt442ReadsA442InTune() throws Exception {
        TestAudio.playTone(442, 22050);
        TunerActivity a = Robolectric.buildActivity(TunerActivity.class).setup().get();
        View root = a.getWindow().getDecorView();
        // One tap on the reference label moves it from 440 to 442 Hz; the test relies on that
        // single step.
        textStarting(root, "A = 440").performClick();
        textStarting(root, "🎤 开始调音").performClick();
        assertTrue(TestAudio.waitFor(() -> shows(root, "A4")));
        // The colour 0xFF00CEC9 is what marks the note as in tune; the name alone would read A4
        // even slightly off pitch.
        assertEquals(0xFF00CEC9, textStarting(root, "A4").getCurrentTextColor());
        a.finish();
    }

    @Test
    public void humToScoreTurnsASungToneIntoNotes() throws Exception {
        TestAudio.playTone(392, 22050);
        SingScoreActivity a = Robolectric.buildActivity(SingScoreActivity.class).setup().get();
        TextView record = a.findViewById(R.id.btnRecord);
        TextView status = a.findViewById(R.id.tvStatus);
        record.performClick();
        // This is real time, not looper time, so the recorder hears 1.5 s of the 392 Hz tone
        // before it is stopped.
        Thread.sleep(1500);
        record.performClick();
        assertTrue(TestAudio.waitFor(() -> status.getText().toString().startsWith("检测到 ")));
        // Requires more than zero notes: a status starting 检测到 0 fails.
        assertTrue(status.getText().toString(), !status.getText().toString().startsWith("检测到 0 "));
    }

    @Test
    public void practiceScoresNotesHeardFromTheMic() throws Exception {
        TestAudio.playTone(261.63, 44100);
        PracticeActivity a = Robolectric.buildActivity(PracticeActivity.class,
                new android.content.Intent().putExtra("score_id", "p1").putExtra("score_title", "小星星变奏曲")).setup().get();
        Button play = a.findViewById(R.id.btnPlayPause);
        TextView pitch = a.findViewById(R.id.tvPitchScore);
        play.performClick();
        // A score made of digits on the label shows that a note was judged.
        assertTrue(TestAudio.waitFor(() -> pitch.getText().toString().matches("音准: \\d+")));
        // one held note moves the score on by one note, not one per buffer
        Thread.sleep(1000);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // After another second of the same held C4, the staff is still in its first bar.
        assertEquals(0, ((com.alsanex.music.ScoreView) a.findViewById(R.id.scoreView)).getCurrentBarIndex());
        a.findViewById(R.id.btnStop).performClick();
        // a built-in piece is practised against its own file's notes: 致爱丽丝's start on D4
        PracticeActivity elise = Robolectric.buildActivity(PracticeActivity.class,
                new android.content.Intent().putExtra("score_id", "p2").putExtra("score_title", "致爱丽丝")).setup().get();
        // MIDI 62 is D4 (60 is C4), the first note in that piece's own file.
        assertEquals(62, ((com.alsanex.music.ScoreView) elise.findViewById(R.id.scoreView)).getNotes().get(0).midiNote);
    }

    /** The practice staff scrolled to its last note: the notes still on screen are drawn and its lines run under the whole width. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void thePracticeStaffScrolledToItsLastNote() {
        // Under the NATIVE graphics mode set above, draw() renders real pixels into the bitmap,
        // and the pixel checks below depend on that.
        PracticeActivity a = Robolectric.buildActivity(PracticeActivity.class,
                new android.content.Intent().putExtra("score_id", "p1").putExtra("score_title", "小星星变奏曲")).setup().get();
        com.alsanex.music.ScoreView staff = a.findViewById(R.id.scoreView);
        int w = staff.getWidth();
        // Scrolls the staff to its last note before drawing.
        staff.setCurrentNote(staff.getNotes().size() - 1);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(w, staff.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        staff.draw(new android.graphics.Canvas(b));
        // 8 notes on 288px, scrolled by 78px: the third note's head sits at x = 14
        boolean thirdNote = false;
        // Scans columns 8 to 20 around the expected x = 14, over the whole height, for the note
        // colour 0xFF6C5CE7.
        for (int x = 8; x <= 20; x++) for (int y = 0; y < b.getHeight(); y++) thirdNote |= b.getPixel(x, y) == 0xFF6C5CE7;
        assertTrue(thirdNote);
        // the top staff line (y = 60) reaches the right margin
        assertTrue(b.getPixel(w - 30, 59) != 0 || b.getPixel(w - 30, 60) != 0);
    }

    /** J64: a reference played to the mic yields notes; a tapped note raised a semitone is saved to the library. */
    @Test
    public void aRecordedReferenceIsEditedAndSavedToTheLibrary() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ClassicActivitiesTest.find(home.getWindow().getDecorView(), "🎙 录参考").performClick();
        RecordRefActivity a = Robolectric.buildActivity(RecordRefActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View root = a.getWindow().getDecorView();
        // G4, A4 and B4.
        TestAudio.playNotes(new double[]{392.00, 440.00, 493.88}, 0.75, 0.2, 44100);
        textStarting(root, "🔴 开始录音").performClick();
        // About 0.9 s of real recording before the stop.
        Thread.sleep(900);
        textStarting(root, "⏹ 停止并分析").performClick();
        // Up to four polls, since analysis may outlast one waitFor, until the record button's
        // label returns.
        for (int i = 0; i < 4 && !shows(root, "🔴 开始录音"); i++) TestAudio.waitFor(() -> shows(root, "🔴 开始录音"));
        String heard = textStarting(root, "听出 ").getText().toString();
        android.webkit.WebView sheet = null;
        // Keeps the last WebView in tree order; its shadow then gives the script last sent to it,
        // the note list.
        for (View v : all(root, new ArrayList<>())) if (v instanceof android.webkit.WebView) sheet = (android.webkit.WebView) v;
        String notes = shadowOf(sheet).getLastEvaluatedJavascript();
        // Allows 3 to 9 heard notes, and requires the sheet to start with G4, A4 and to include
        // B4.
        assertTrue(heard + notes, heard.matches("听出 [3-9] 个音.*") && notes.startsWith("showNotes('G4,A4") && notes.contains("B4"));
        Object bridge = shadowOf(sheet).getJavascriptInterface("Android");
        // Calls the page's JavaScript bridge by reflection, as a tap on the first note in the
        // sheet would.
        bridge.getClass().getMethod("onNoteTap", int.class).invoke(bridge, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(textStarting(root, "第 1 个音：G4") != null);
        textStarting(root, "升半音").performClick();
        // A semitone up from G4 (MIDI 67) gives G#4 (MIDI 68), the value checked in the saved
        // JSON.
        assertTrue(textStarting(root, "第 1 个音：G#4") != null);
        // its length: two beats, the notes after it moving along
        textStarting(root, "改时值").performClick();
        // Picks the sixth length item, saved as duration "h".
        shadowOf(dialog()).clickOnItem(5);
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        textStarting(root, "💾 存进曲库").performClick();
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) ClassicActivitiesTest.findEdit(ask.getWindow().getDecorView())).setText("三个音");
        ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        com.alsanex.v2.model.ScoreLibrary.ScoreEntry saved = new com.alsanex.v2.model.ScoreLibrary(a).getAll().get(0);
        // The saved first note carries midi 68 and duration "h" from the two edits above.
        assertTrue(saved.title + saved.notesJson, saved.title.equals("三个音") && saved.notesJson.startsWith("[{\"midi\":68,\"duration\":\"h\""));
    }

    private static android.app.AlertDialog dialog() {
        // Idles first, so a dialog posted by the last click is showing before the latest one is
        // taken.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** J64: a draft's suspect notes are flagged; the whole-sheet editor changes it; a taken title is kept apart or overwritten; leaving unsaved asks. */
    @Test
    public void aDraftIsEditedOnTheWholeSheetAndSavedUnderATakenTitle() throws Exception {
        List<com.alsanex.v2.engine.ComparisonEngine.ReferenceNote> draft = new ArrayList<>();
        // 84 is C6, two octaves above its neighbours, and the third note is 0.125 long against 1
        // for the others; the status below expects two suspect notes.
        int[] midi = {60, 62, 64, 84, 67};
        for (int i = 0; i < midi.length; i++) draft.add(new com.alsanex.v2.engine.ComparisonEngine.ReferenceNote(midi[i], i, i == 2 ? 0.125f : 1f, 1, i + 1, 0));
        com.alsanex.photo.PhotoScoreHandoff.put(draft, 90, 4, 0, "草稿", "", "", new ArrayList<>(), "", false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ClassicActivitiesTest.find(home.getWindow().getDecorView(), "🎙 录参考").performClick();
        RecordRefActivity a = Robolectric.buildActivity(RecordRefActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        View root = a.getWindow().getDecorView();
        textStarting(root, "📷 从拍照识谱取草稿").performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        String st = textStarting(root, "听出 5 个音").getText().toString();
        assertTrue(st, st.startsWith("听出 5 个音，♩=90") && st.endsWith("有 2 个可疑音（谱上标红），点它改"));

        textStarting(root, "📝 整谱编辑").performClick();
        android.app.AlertDialog editor = dialog();
        View box = editor.getWindow().getDecorView();
        ((ViewGroup) textStarting(box, "1. C4").getParent()).getChildAt(1).performClick();
        ((ViewGroup) textStarting(box, "4. C6").getParent()).getChildAt(4).performClick();
        ((ViewGroup) textStarting(box, "3. E4").getParent()).getChildAt(3).performClick();
        // The neutral button applies the row edits. Afterwards notes 3 and 4 read E4 ×0.0625, and
        // note 5 stays at G4 ×1.0.
        dialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shows(box, "3. E4 ×0.0625") && shows(box, "4. E4 ×0.0625") && shows(box, "5. G4 ×1.0"));
        textStarting(box, "升八度").performClick();
        textStarting(box, "速度").performClick();
        textStarting(dialog().getWindow().getDecorView(), "♩=96").performClick();
        textStarting(box, "调号").performClick();
        // The second key item gives G, with one sharp, saved below as fifths 1.
        shadowOf(dialog()).clickOnItem(1);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shows(box, "1. C#5 ×1.0") && textStarting(box, "G 调 ♩=96，共 5 个音") != null);
        // a 3/4 reference: the bars follow three beats
        textStarting(box, "拍号").performClick();
        android.app.AlertDialog meter = dialog();
        // The meter dialog's first two text fields take the beats and the beat unit, 3 and 4.
        ViewGroup fields = (ViewGroup) ClassicActivitiesTest.findEdit(meter.getWindow().getDecorView()).getParent();
        ((android.widget.EditText) fields.getChildAt(0)).setText("3");
        ((android.widget.EditText) fields.getChildAt(1)).setText("4");
        meter.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(textStarting(box, "G 调 ♩=96，共 5 个音，3/4 拍") != null);
        textStarting(box, "完成").performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(shows(root, "整谱改好了（5 个音），记得存"));

        android.webkit.WebView sheet = null;
        for (View v : all(root, new ArrayList<>())) if (v instanceof android.webkit.WebView) sheet = (android.webkit.WebView) v;
        Object bridge = shadowOf(sheet).getJavascriptInterface("Android");
        bridge.getClass().getMethod("onNoteTap", int.class).invoke(bridge, 0);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // Tapping the selected note's label opens a dialog for typing its name.
        textStarting(root, "第 1 个音：C#5").performClick();
        android.app.AlertDialog name = dialog();
        ((android.widget.EditText) ClassicActivitiesTest.findEdit(name.getWindow().getDecorView())).setText("H4");
        name.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // H4 is not a name the editor accepts, so the status reports it.
        assertTrue(shows(root, "音名不对：H4"));

        // Three saves under one title. The first finds the title free; the second keeps both
        // copies through the neutral button and gets the （2） suffix; the third overwrites through
        // the positive button. Two entries remain.
        for (String choice : new String[]{"", "另存一份", "覆盖"}) {
            textStarting(root, "💾 存进曲库").performClick();
            android.app.AlertDialog ask = dialog();
            ((android.widget.EditText) ClassicActivitiesTest.findEdit(ask.getWindow().getDecorView())).setText("练习曲");
            ask.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
            if (!choice.isEmpty()) {
                android.app.AlertDialog taken = dialog();
                assertEquals("曲库里已有「练习曲」", shadowOf(taken).getMessage().toString());
                taken.getButton(choice.equals("覆盖") ? android.app.AlertDialog.BUTTON_POSITIVE : android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
            }
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
        }
        List<String> titles = new ArrayList<>();
        for (com.alsanex.v2.model.ScoreLibrary.ScoreEntry e : new com.alsanex.v2.model.ScoreLibrary(a).getAll()) {
            if (!e.title.startsWith("练习曲")) continue;
            titles.add(e.title);
            // Every saved copy keeps the edits: G (fifths 1), ♩=96, three beats a bar, and with
            // bars that short at least one note in bar 2.
            assertTrue(e.fifths + " " + e.bpm + " " + e.notesJson, e.fifths == 1 && e.bpm == 96 && e.beatsPerMeasure == 3 && e.notesJson.contains("\"bar\":2"));
        }
        // Sorted so the check does not depend on the library's order.
        java.util.Collections.sort(titles);
        assertEquals("[练习曲, 练习曲（2）]", titles.toString());

        textStarting(root, "升半音").performClick();
        // A change made after the last save makes Back ask before leaving.
        a.onBackPressed();
        android.app.AlertDialog leave = dialog();
        assertEquals("改过的谱还没存", shadowOf(leave).getMessage().toString());
        assertFalse(a.isFinishing());
        // The negative button leaves without saving, which finishes the activity.
        leave.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
    }

    private static List<View> all(View v, List<View> out) {
        // Pre-order: the root first, then each child's subtree.
        out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
