/*
 * Runs the plan, score library, membership, hardware hub, teacher, onboarding, home, metronome and
 * classic Bluetooth screens under Robolectric and checks what each shows, which activities it
 * starts and what reaches the server. Most checks find views by text through the static find and
 * findEdit helpers, which other test classes call too. Test accounts come from TestAccount, and
 * their effects are read back through ApiService calls, or with TestAudio.waitFor where an answer
 * is asynchronous. Dialogs are driven through ShadowDialog.getLatestDialog and their buttons, with
 * the main looper idled so that the work behind each click runs.
 */
package com.alsanex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.test.core.app.ApplicationProvider;

import com.alsanex.music.MusicXmlImporterTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J66-J69, J75: plan, my score library, membership, hardware hub and teacher workbench activities. */
@RunWith(RobolectricTestRunner.class)
public class ClassicActivitiesTest {

    /**
     * The application context used with TestAccount, ApiService, UserManager and the onboarding
     * flag.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /** The first view under root whose text starts with the given text. */
    static View find(View root, String text) {
        // Prefix matching is the default, so a label that carries a suffix, such as a count or a
        // tempo, is found by its start.
        return find(root, text, false);
    }

    /** The first view under root whose text starts with, or with exact, is the given text. */
    static View find(View root, String text, boolean exact) {
        // The root is tested before its children and a match returns at once, so the first match
        // in depth-first pre-order wins; with exact false, find(root, "选曲子") matches "选曲子…" but
        // not "从曲库选曲子".
        if (root instanceof TextView && (exact ? ((TextView) root).getText().toString().equals(text)
                : ((TextView) root).getText().toString().startsWith(text))) return root;
        // Only ViewGroups are searched further; a view that matches nothing and has no children
        // gives null.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text, exact);
                if (v != null) return v;
            }
        }
        return null;
    }

    /**
     * The decor view holds the whole window, so searches from it also reach the action bar and
     * system-added views.
     */
    static View root(Activity a) {
        return a.getWindow().getDecorView();
    }

    /**
     * true when some TextView's text starts with the given text.
     */
    private boolean shows(Activity a, String text) {
        return find(root(a), text) != null;
    }

    @Test
    public void teacherWorkbenchShowsTheTeacherAndMakesAnInviteCode() throws Exception {
        // A teacher with no classes or students yet, which the counts checked below rely on.
        TestAccount.INSTANCE.logIn(ctx, "teacher");
        TeacherWorkbenchActivity a = Robolectric.buildActivity(TeacherWorkbenchActivity.class).setup().get();
        assertTrue(TestAudio.waitFor(() -> shows(a, "👩‍🏫")));
        assertTrue(shows(a, "👩‍🏫") && ((TextView) find(root(a), "👩‍🏫")).getText().toString().contains("班级 0 个 · 学生 0 人"));
        find(root(a), "生成邀请码").performClick();
        assertTrue(TestAudio.waitFor(() -> shows(a, "邀请码：")));
        // substring(4) drops the four-character "邀请码：" prefix and split("（")[0] keeps the part
        // before any parenthetical note, so "邀请码：ABC123（…）" gives "ABC123".
        String code = ((TextView) find(root(a), "邀请码：")).getText().toString().substring(4).split("（")[0];

        // The code is then redeemed as a newly logged-in student to prove the generated code is
        // accepted.
        TestAccount.INSTANCE.logIn(ctx, "student");
        JSONObject up = TestAccount.INSTANCE.call(cb -> {
            ApiService.getInstance(ctx).upgradeRole(UserManager.getInstance(ctx).getToken(), code, cb);
            return kotlin.Unit.INSTANCE;
        }).getFirst();
        assertEquals("teacher", up.getString("role"));
    }

    @Test
    public void hardwareHubOpensItsCards() {
        HardwareHubActivity a = Robolectric.buildActivity(HardwareHubActivity.class).setup().get();
        ((View) find(root(a), "📶 给盒子配 WiFi").getParent()).performClick();
        // The tap goes to the label's parent, and its started intent must target
        // WifiSetupActivity.
        assertEquals(WifiSetupActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void membershipShowsTheFreePlanAndAPayTapLeavesItUnpaid() throws Exception {
        // Built before this test logs any account in, so the screen shows its logged-out prompt.
        SubscriptionActivity out = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertTrue(shows(out, "登录后查看会员状态"));

        TestAccount.INSTANCE.logIn(ctx, "student");
        SubscriptionActivity a = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        assertTrue(TestAudio.waitFor(() -> shows(a, "免费版")));
        find(root(a), "开通会员").performClick();
        // Read straight after the click, so the refusal toast is shown synchronously.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("应用内暂不能付费"));
        // The free plan is still shown after the pay tap.
        assertTrue(TestAudio.waitFor(() -> shows(a, "免费版")));
    }

    @Test
    public void aPlanFromHomeworkIsSavedWithItsReminderTime() throws Exception {
        TestAccount.INSTANCE.logIn(ctx, "student");
        // The prefill extras set the song, a tempo of 72, bars 3-8 and a target of 3 times.
        PlanActivity a = Robolectric.buildActivity(PlanActivity.class, new Intent()
                .putExtra("prefill_song_name", "小星星").putExtra("prefill_bpm", 72)
                .putExtra("prefill_measure_range", "3-8").putExtra("prefill_target_times", 3)).setup().get();
        // One tap of ＋ raises the target from the prefilled 3 to 4, the value the saved plan must
        // carry below.
        find(root(a), "＋").performClick();
        find(root(a), "定提醒时刻").performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        TimePicker tp = (TimePicker) findPicker(picker.getWindow().getDecorView());
        tp.setHour(7);
        tp.setMinute(30);
        ((androidx.appcompat.app.AlertDialog) picker).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Idling runs the time-set callback so the reminder label is updated before it is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(shows(a, "每天 07:30 提醒"));
        find(root(a), "附参考录音").performClick();
        // The activity asked for a file; the result is handed back with a generated WAV of three
        // tones, which the screen is expected to count as 3 notes.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(DetectFlowTest.wav(ctx, new double[]{261.63, 329.63, 392.0}, 0.5))));
        assertTrue(TestAudio.waitFor(() -> shows(a, "参考录音已附上：3 个音")));
        find(root(a), "保存计划").performClick();
        // The last toast is passed as the failure message so a failed save shows what was toasted
        // instead.
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), TestAudio.waitFor(() -> "计划已建".equals(ShadowToast.getTextOfLatestToast())));

        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(android.provider.Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, shadowOf(a).getNextStartedActivity().getAction());
        JSONArray plans = TestAccount.INSTANCE.call(cb -> {
            ApiService.getInstance(ctx).getPlans(UserManager.getInstance(ctx).getToken(), cb);
            return kotlin.Unit.INSTANCE;
        }).getFirst().getJSONArray("plans");
        JSONObject p = plans.getJSONObject(0);
        // All saved fields are joined into one string, so a single comparison checks song, tempo,
        // target (4 after the tap), reminder time and bar range.
        assertEquals("小星星 72 4 07:30 3-8", p.getString("song_name") + " " + p.getInt("bpm") + " " + p.getInt("target_times")
                + " " + p.getString("schedule_time") + " " + p.getString("measure_range"));

        // the song list: the reference's piece, picked, brings its measured tempo
        find(root(a), "从曲库选曲子").performClick();
        // The song list loads asynchronously, so this waits until a showing dialog has a row for
        // the piece with its tempo after "♩=".
        assertTrue(TestAudio.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小星星 · ♩=") != null));
        String picked = ((TextView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小星星 · ♩=")).getText().toString();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "小星星 · ♩=").performClick();
        // The text after '=' is the measured tempo; after picking the row, the plan screen must
        // show exactly that text.
        assertTrue(picked, find(root(a), picked.substring(picked.indexOf('=') + 1), true) != null);
    }

    /**
     * Same depth-first search as findEdit, looking for the TimePicker inside the time dialog.
     */
    private static View findPicker(View v) {
        if (v instanceof TimePicker) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findPicker(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    private Uri file(String name, byte[] bytes) throws Exception {
        // Written to the cache dir so Uri.fromFile gives a file: URI that the import can read.
        File f = new File(ctx.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return Uri.fromFile(f);
    }

    private void pick(MyScoreLibraryActivity a, Uri uri) throws Exception {
        a.findViewById(android.R.id.content);
        // The import button has to request a document for a result; the request is then answered
        // with the given URI as if the user had picked it.
        find(root(a), "导入 MusicXML").performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void myLibraryImportsMusicXmlAndMxlAndRefusesABrokenFile() throws Exception {
        MyScoreLibraryActivity a = Robolectric.buildActivity(MyScoreLibraryActivity.class).setup().get();
        // MusicXmlImporterTest.score builds a score titled "音阶", whose import toast must report 2
        // bars and 8 notes.
        pick(a, file("scale.musicxml", MusicXmlImporterTest.score("音阶").getBytes(StandardCharsets.UTF_8)));
        assertTrue(TestAudio.waitFor(() -> "已导入《音阶》：2 小节 · 8 个音".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(shows(a, "音阶"));

        File mxl = new File(ctx.getCacheDir(), "tune.mxl");
        // An .mxl file is a zip whose META-INF/container.xml names the score file through rootfile
        // full-path, here score.xml.
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(mxl))) {
            z.putNextEntry(new ZipEntry("META-INF/container.xml"));
            z.write("<container><rootfiles><rootfile full-path=\"score.xml\"/></rootfiles></container>".getBytes(StandardCharsets.UTF_8));
            z.putNextEntry(new ZipEntry("score.xml"));
            z.write(MusicXmlImporterTest.score("小调").getBytes(StandardCharsets.UTF_8));
        }
        pick(a, Uri.fromFile(mxl));
        // Only the start of the toast is checked, because the counts of this score are not
        // asserted.
        assertTrue(TestAudio.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已导入《小调》")));

        // A truncated XML file must end in a toast starting "导入失败" rather than an exception.
        pick(a, file("broken.musicxml", "<score-partwise><part".getBytes(StandardCharsets.UTF_8)));
        assertTrue(TestAudio.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("导入失败")));
    }

    /** J67 → J60, J62: a 3/4 piece in G major from my library is detected on 3 beats a bar, in G, its notes spread over its bars, and studied in 3/4. */
    @Test
    public void aWaltzInGFromMyLibraryIsDetectedInItsKeyAndBars() throws Exception {
        MyScoreLibraryActivity a = Robolectric.buildActivity(MyScoreLibraryActivity.class).setup().get();
        // fifths 1 gives one sharp and beats 3 gives 3/4. The reluctant .*? in the regex stops at
        // the first </note>, so only the notes whose step is D or A are removed, not everything up
        // to the last note.
        String xml = MusicXmlImporterTest.score("圆舞曲").replace("<fifths>0</fifths>", "<fifths>1</fifths>")
                .replace("<beats>4</beats>", "<beats>3</beats>").replaceAll("<note><pitch><step>[DA]</step>.*?</note>", "");
        pick(a, file("waltz.musicxml", xml.getBytes(StandardCharsets.UTF_8)));
        assertTrue(TestAudio.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已导入《圆舞曲》")));
        ((View) find(root(a), "圆舞曲").getParent()).performClick();
        // Opening the row offers whole-piece detection, which is expected to start DetectActivity.
        find(root(a), "整首检测").performClick();
        // DetectActivity is built from the intent that the library started, so it receives the
        // same extras.
        DetectActivity d = Robolectric.buildActivity(DetectActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The title must carry stage 2, a tempo of 90 and the key of G.
        assertTrue(shows(d, "圆舞曲（第2阶段 · ♩=90 · G调）"));
        // two bars of three beats: the focus-bar row offers bars 1 and 2 only
        assertTrue(find(root(d), "2", true) != null && find(root(d), "3", true) == null);
        // → J62: 自学 opens on the piece's 3 beats a bar, and its detection in the piece's key and bars
        find(root(a), "自学").performClick();
        SelfStudyActivity s = Robolectric.buildActivity(SelfStudyActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertTrue(shows(s, "拍号 3/4"));
        // Stage 4 must keep the same key and bars as the stage 2 detection.
        find(root(s), "第4关 · ").performClick();
        DetectActivity stage4 = Robolectric.buildActivity(DetectActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        assertTrue(shows(stage4, "圆舞曲（第4阶段 · ♩=90 · G调）"));
        assertTrue(find(root(stage4), "2", true) != null && find(root(stage4), "3", true) == null);
    }

    @Test
    public void metronomeBeatsThroughTheBarAtTheSetSignatureAndStops() throws Exception {
        // The controller is kept so the screen can later be paused and resumed.
        org.robolectric.android.controller.ActivityController<MetronomeActivity> screen = Robolectric.buildActivity(MetronomeActivity.class).setup();
        MetronomeActivity a = screen.get();
        // Ten taps of ＋ are expected to bring the shown tempo to 120.
        for (int i = 0; i < 10; i++) find(root(a), "＋").performClick();
        assertTrue(shows(a, "  120  "));
        find(root(a), "3/4").performClick();
        assertTrue(shows(a, "拍号 3/4"));
        find(root(a), "开始").performClick();
        // The beat counter must reach the third beat of a 3/4 bar and then wrap back to "1 / 3".
        assertTrue(TestAudio.waitFor(() -> shows(a, "3 / 3")));
        assertTrue(TestAudio.waitFor(() -> shows(a, "1 / 3")));
        find(root(a), "停").performClick();
        assertTrue(shows(a, "开始"));
        // leaving the screen stops the beat, and coming back offers to start it again
        find(root(a), "开始").performClick();
        // Pausing while it runs stops the beat, so after resuming the button reads 开始 again.
        screen.pause().resume();
        assertTrue(shows(a, "开始"));

        find(root(a), "自定").performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        // The two number fields share a parent, so they are reached as its first and second
        // children.
        ViewGroup box = (ViewGroup) ((android.widget.EditText) findEdit(custom.getWindow().getDecorView())).getParent();
        ((android.widget.EditText) box.getChildAt(0)).setText("5");
        ((android.widget.EditText) box.getChildAt(1)).setText("3");
        ((androidx.appcompat.app.AlertDialog) custom).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After the 5 and 3 entry is confirmed, the screen is still expected to show 3/4.
        assertTrue(shows(a, "拍号 3/4"));
    }

    /** The first text field under v. */
    static View findEdit(View v) {
        // The view itself is tested before its children, and the first EditText in depth-first
        // order is returned, or null when there is none.
        if (v instanceof android.widget.EditText) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findEdit(((ViewGroup) v).getChildAt(i));
                if (f != null) return f;
            }
        }
        return null;
    }

    /**
     * Types into the latest dialog's first text field, confirms it and idles the looper so the
     * click's main-thread work has run before the caller checks the screen.
     */
    private static void confirmWith(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) findEdit(d.getWindow().getDecorView())).setText(text);
        ((androidx.appcompat.app.AlertDialog) d).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** J76, J77, J79: from the workbench a class is built, a student joins it and the class gets homework. */
    @Test
    public void aClassIsBuiltGetsAStudentAndHomework() throws Exception {
        String student = TestAccount.INSTANCE.logIn(ctx, "student").getString("username");
        // The teacher login replaces the student's in UserManager; only the student's username is
        // kept, to be added later.
        String teacher = TestAccount.INSTANCE.logIn(ctx, "teacher").getString("access_token");
        // already on the teacher's roster (我的学生) before the class takes the student
        TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).addStudentByUsername(teacher, student, cb); return kotlin.Unit.INSTANCE; });
        TeacherWorkbenchActivity bench = Robolectric.buildActivity(TeacherWorkbenchActivity.class).setup().get();
        find(root(bench), "我的班级").performClick();
        Intent toClasses = shadowOf(bench).getNextStartedActivity();
        // The classes screen is built from the intent the workbench started.
        TeacherClassesActivity classes = Robolectric.buildActivity(TeacherClassesActivity.class, toClasses).setup().get();
        find(root(classes), "＋ 新建班级").performClick();
        confirmWith("一班");
        assertTrue(TestAudio.waitFor(() -> shows(classes, "🏫 一班")));

        find(root(classes), "🏫 一班").performClick();
        TeacherClassDetailActivity detail = Robolectric.buildActivity(TeacherClassDetailActivity.class,
                shadowOf(classes).getNextStartedActivity()).setup().get();
        // A new class starts with no students.
        assertTrue(TestAudio.waitFor(() -> shows(detail, "班里还没有学生")));
        find(root(detail), "＋ 加学生").performClick();
        confirmWith(student);
        // A student just added shows a row marked as not yet practised.
        assertTrue(TestAudio.waitFor(() -> shows(detail, "👤 " + student + " · 还没练")));

        find(root(detail), "给全班布置作业").performClick();
        org.robolectric.android.controller.ActivityController<TeacherAssignActivity> assigning = Robolectric.buildActivity(TeacherAssignActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        TeacherAssignActivity assign = assigning.get();
        // An exact match is needed because other labels also start with "布置".
        Button go = (Button) find(root(assign), "布置", true);
        go.performClick();
        // Tapping assign before a piece is chosen must show the prompt to pick one first.
        assertTrue(shows(assign, "先选曲子"));
        // no example pieces yet: the piece comes from photo recognition, or is typed
        find(root(assign), "选曲子").performClick();
        assertTrue(TestAudio.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(PhotoOcrActivity.class.getName(), shadowOf(assign).getNextStartedActivity().getComponent().getClassName());
        // A recognised piece is put into PhotoScoreHandoff, titled "识出的曲子" with a tempo of 76.
        com.alsanex.photo.PhotoScoreHandoff.put(new java.util.ArrayList<>(), 76, 4, 0, "识出的曲子", "fp", "<score-partwise/>",
                new java.util.ArrayList<>(), "", false);
        // Pausing and resuming the assign screen is how it picks up the handed-off piece, shown
        // next with its tempo.
        assigning.pause().resume();
        assertTrue(shows(assign, "🎵 识出的曲子 · ♩=76"));
        find(root(assign), "选曲子").performClick();
        assertTrue(TestAudio.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        confirmWith("小星星");
        go.performClick();
        // The class has one student, so the homework goes to exactly one.
        assertTrue(TestAudio.waitFor(() -> shows(assign, "已布置给 1 位学生")));
    }

    /** J78: the workbench's students page adds a student, shows the practice records and a parent code. */
    @Test
    public void theStudentsPageAddsAStudentAndGivesItsParentCode() throws Exception {
        String student = TestAccount.INSTANCE.logIn(ctx, "student").getString("username");
        // Logging in as the teacher replaces the student in UserManager; the student is only
        // referred to by name.
        TestAccount.INSTANCE.logIn(ctx, "teacher");
        TeacherWorkbenchActivity bench = Robolectric.buildActivity(TeacherWorkbenchActivity.class).setup().get();
        find(root(bench), "我的学生").performClick();
        TeacherStudentsActivity page = Robolectric.buildActivity(TeacherStudentsActivity.class,
                shadowOf(bench).getNextStartedActivity()).setup().get();
        assertTrue(TestAudio.waitFor(() -> shows(page, "还没有学生")));
        find(root(page), "＋ 加学生").performClick();
        confirmWith(student);
        assertTrue(TestAudio.waitFor(() -> shows(page, "👤 " + student)));
        // Tapping the student's row shows that student's practice record, empty for a new account.
        find(root(page), "👤 " + student).performClick();
        assertTrue(TestAudio.waitFor(() -> shows(page, student + " 的练习：还没练")));
        // The parent code button shows a binding code for the selected student.
        find(root(page), "家长码").performClick();
        assertTrue(TestAudio.waitFor(() -> shows(page, student + " 的家长绑定码：")));
    }

    /** J71: the guide shows on the first launch only, page by page, then hands on to the home page. */
    @Test
    public void theGuideShowsOnceThenOpensTheHomePage() {
        // The flag must be set before the guide runs and cleared after it finishes.
        assertTrue(OnboardingActivity.isFirstLaunch(ctx));
        OnboardingActivity a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        assertTrue(shows(a, "选一首曲子"));
        // Two pages are turned before the last page's text and the start button are checked.
        find(root(a), "下一页").performClick();
        find(root(a), "下一页").performClick();
        assertTrue(shows(a, "看报告、定计划"));
        find(root(a), "开始使用").performClick();
        assertTrue(a.isFinishing());
        // The guide is expected to hand on to com.alsanex.MainActivity, and the guide activity
        // finishes.
        assertEquals("com.alsanex.MainActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!OnboardingActivity.isFirstLaunch(ctx));
    }

    /** J72: each card of the old home opens its page. */
    @Test
    public void theOldHomeOpensEachOfItsPages() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Each pair holds a card's label and the class name its click must start.
        String[][] cards = {{"📖 五步自学", "com.alsanex.SelfStudyActivity"}, {"🎚 调音器", TunerActivity.class.getName()},
                {"📶 我的硬件", HardwareHubActivity.class.getName()}, {"🎼 曲库", ScoreLibraryActivity.class.getName()},
                {"🎯 独立练习", "com.alsanex.IndependentPracticeActivity"}, {"🥁 节拍器", MetronomeActivity.class.getName()},
                {"🎙 录参考", "com.alsanex.RecordRefActivity"}, {"📅 练习计划", "com.alsanex.PlanListActivity"},
                {"📊 练习报告", EvaluationReportActivity.class.getName()}};
        // Each click's intent is consumed before the next card is clicked, so every card is
        // checked against its own start.
        for (String[] card : cards) {
            find(root(a), card[0]).performClick();
            assertEquals(card[1], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** J74: a row of the music basics list opens its practice. */
    @Test
    public void aMusicBasicsRowOpensItsPractice() {
        MusicBasicsActivity a = Robolectric.buildActivity(MusicBasicsActivity.class).setup().get();
        find(root(a), "🥁 节拍器").performClick();
        // The metronome row must start MetronomeActivity.
        assertEquals(MetronomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** J70: the paired box is listed, connects over SPP, its beat packet shows, and a tempo step goes back to it. */
    @Test
    public void bluetoothConnectShowsTheBoxBeatAndSendsATempo() throws Exception {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        android.bluetooth.BluetoothDevice device = org.robolectric.shadows.ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("练伴盒子");
        // The box is set up as an already bonded device, so a scan can list it by the name given.
        shadowOf(adapter).setBondedDevices(java.util.Collections.singleton(device));
        box.SppPeer peer = new box.SppPeer(device);
        BluetoothConnectActivity a = Robolectric.buildActivity(BluetoothConnectActivity.class).setup().get();
        find(root(a), "扫描设备").performClick();
        find(root(a), "练伴盒子").performClick();
        assertTrue(TestAudio.waitFor(() -> shows(a, "已连接：练伴盒子")));
        // A beat packet for 96 BPM must be shown as "♩ 节拍 96 BPM".
        peer.beat(96, 7);
        assertTrue(TestAudio.waitFor(() -> shows(a, "♩ 节拍 96 BPM")));
        // a status and a mode packet that arrive in one read are both taken, the mode from its data byte
        TextView data = (TextView) find(root(a), "♩ 节拍 96 BPM");
        // Both packets are sent in one read, and the status and mode values must both appear in
        // the same text.
        peer.statusThenMode(3, 0, 2);
        assertTrue(TestAudio.waitFor(() -> data.getText().toString().contains("状态 3") && data.getText().toString().contains("模式 2")));
        find(root(a), "快 5").performClick();
        // The tempo step sends a packet whose last byte is the new tempo: 96 + 5 = 101.
        assertTrue(java.util.Arrays.equals(new byte[]{0x10, 0x02, 0, 101}, peer.received()));
    }
}
