/*
 * Tests the app's start through NewMainActivity and the activities it hands off to, under
 * Robolectric. Each test seeds state first: first-run choices through StartApp, accounts and
 * server data through TestAccount and ApiService, and local records and upload queues. It then
 * launches and polls the composed screen by its text with TestAudio.waitFor, tapping through
 * StartApp.tapIn. Every activity built through start() is kept in the started list and torn down
 * after the test. Several tests end on results kept by the backend, read through its API or, in
 * one case, by reflection on its record list.
 */
package com.alsanex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import android.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.alsanex.ui.screens.使用方式;
import com.alsanex.ui.screens.学生乐器;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The start (J01-J05, J26): instrument sync, privacy dialog and guide, home counts, the start route, queued uploads, the welcome page. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Matches the activity the manifest marks as this package's launcher; launch() copies it, so
     * the shared constant is never changed.
     */
    private static final Intent LAUNCH = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage("com.alsanex");

    private Activity launch() {
        // The resolved launcher class only sets the intent's component, because start(Intent)
        // always builds NewMainActivity with that intent. If no launcher activity resolves,
        // resolveActivity returns null and this line throws.
        Intent intent = new Intent(LAUNCH).setClassName(ApplicationProvider.getApplicationContext(),
                ApplicationProvider.getApplicationContext().getPackageManager().resolveActivity(LAUNCH, 0).activityInfo.name);
        return start(intent);
    }

    /**
     * Filled by start() in build order. JUnit makes a new instance for each test, so the list
     * begins empty every time.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    private Activity start(Intent intent) {
        return start(NewMainActivity.class, intent);
    }

    /** Starts an activity that the test closes afterwards (a composed screen left open keeps a later one from composing). */
    private Activity start(Class<? extends Activity> type, Intent intent) {
        // setup() takes the activity through create, start and resume; the idle then runs the work
        // it posted, such as the first dialog.
        started.add(Robolectric.buildActivity(type, intent).setup());
        ShadowLooper.idleMainLooper();
        return (Activity) started.get(started.size() - 1).get();
    }

    @org.junit.After
    public void closeLaunchers() {
        for (org.robolectric.android.controller.ActivityController<?> c : started) c.pause().stop().destroy();
        // Runs work posted by the destroy callbacks before the next test begins.
        ShadowLooper.idleMainLooper();
    }


    private static AlertDialog privacyDialog() {
        // The latest dialog may be one shown and dismissed earlier, so only a showing one counts.
        // A latest dialog that is not an AlertDialog would fail the cast.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static java.util.List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        // StartApp.collectTexts gathers the screen's texts. composeShows needs an exact match,
        // while composeShowsPart accepts a substring.
        StartApp.collectTexts(v, out);
        return out;
    }

    private static boolean composeShows(View v, String text) {
        return texts(v).contains(text);
    }

    private static boolean composeShowsPart(View v, String text) {
        return texts(v).stream().anyMatch(t -> t.contains(text));
    }

    private static void tap(View v, String text) {
        // The label is the assertion message, so a failed tap names the text it could not find.
        assertTrue(text, StartApp.tapIn(v, text));
    }

    @Test
    public void decliningClosesTheAppAndTheDialogReturnsAgreeingOpensTheInstrumentPicker() throws Exception {
        Activity first = launch();
        privacyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the decline's posted work before checking that the activity is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(first.isFinishing());

        // A second launch shows the privacy dialog again, so declining left no consent behind.
        Activity second = launch();
        AlertDialog d = privacyDialog();
        assertTrue(d != null);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(second.isFinishing());
        assertTrue(composeShows(second.getWindow().getDecorView(), "你练什么乐器？"));
        // Agreeing opens the guide as a dialog on top of the picker; it is closed with its button
        // before the picker is tapped.
        assertTrue(MicActivitiesTest.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "3 步就会用"));
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "知道了，开始");
        View root = second.getWindow().getDecorView();
        // Waits until the picker lists 小提琴 and no text on it contains 网络通了 any more.
        assertTrue("the server's list", TestAudio.waitFor(() -> composeShows(root, "小提琴") && !composeShowsPart(root, "网络通了")));
        tap(root, "小提琴");
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "就练 小提琴")));
        tap(root, "就练 小提琴");
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "今天练哪首？")));
        // The pick is stored, not only shown: 学生乐器 reads 小提琴 back for the activity.
        assertTrue("小提琴".equals(学生乐器.INSTANCE.读(second)));

        // Forgets earlier dialogs, so privacyDialog() can only find one shown by the third launch.
        ShadowDialog.reset();
        View next = launch().getWindow().getDecorView();
        assertTrue("the guide shows once", privacyDialog() == null);
        assertTrue("with an instrument and no usage mode the start is mode_pick", TestAudio.waitFor(() -> composeShows(next, "→ 选学生版")));
        // Picking the student version and then the has-basics level leads to the home headline
        // 今天练哪首？.
        tap(next, "→ 选学生版");
        assertTrue(TestAudio.waitFor(() -> composeShows(next, "→ 选有基础")));
        tap(next, "→ 选有基础");
        assertTrue(TestAudio.waitFor(() -> composeShows(next, "今天练哪首？")));
    }

    /** J05 with J25: a chosen instrument and mode, and open_plans, start on the plans route. */
    @Test
    public void aChosenInstrumentAndOpenPlansStartOnThePlans() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // Seeds a chosen instrument and the personal usage mode so the launch starts past the
        // first-run steps.
        StartApp.pastFirstRun(ctx, 使用方式.个人版);
        Intent intent = new Intent(ctx, NewMainActivity.class).putExtra("open_plans", true);
        Activity a = start(intent);
        assertTrue(TestAudio.waitFor(() -> composeShows(a.getWindow().getDecorView(), "练习计划")));
    }

    /** J01: the application, started with a user logged in, takes the instrument the account chose elsewhere. */
    @Test
    public void theApplicationSyncsTheInstrumentFromTheAccount() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        TestAccount.INSTANCE.logIn(ctx, "student");
        String token = UserManager.getInstance(ctx).getToken();
        // The lambda returns kotlin.Unit.INSTANCE because, written in Java, it implements a Kotlin
        // function type.
        TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).setInstrument(token, "violin", cb); return kotlin.Unit.INSTANCE; });
        // The local store starts empty, so a later violin can only come from the account.
        assertTrue(InstrumentStore.get(ctx).isEmpty());
        ((MainApplication) ctx).onCreate();
        assertTrue(TestAudio.waitFor(() -> "violin".equals(InstrumentStore.get(ctx))));
    }

    /** J26: the welcome page registers and logs in through LoginActivity, or skips to the launcher. */
    @Test
    public void theWelcomePageOpensLoginOrTheLauncher() {
        // Parallel to buttons. Each entry is the mode that button's LoginActivity intent should
        // carry; null marks skip, which opens NewMainActivity and has no mode checked.
        String[] expected = {"code", "login", null};
        int[] buttons = {R.id.btnRegister, R.id.btnLogin, R.id.btnSkip};
        for (int i = 0; i < 3; i++) {
            // A fresh WelcomeActivity is built each round, since the previous one finishes after
            // its click.
            WelcomeActivity w = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            w.findViewById(buttons[i]).performClick();
            Intent next = org.robolectric.Shadows.shadowOf(w).getNextStartedActivity();
            assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith(expected[i] == null ? "NewMainActivity" : "LoginActivity"));
            assertTrue(expected[i] == null || expected[i].equals(next.getStringExtra("mode")));
            assertTrue(w.isFinishing());
        }
    }

    /** J04, J25: logged in, home shows the latest practice record and the open plans counted by the stand-in; a plan opens practice on its bars. */
    @Test
    public void aHomeShowsTheLatestRecordAndThePlanCount() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        StartApp.pastFirstRun(ctx, 使用方式.个人版);
        TestAccount.INSTANCE.logIn(ctx, "student");
        String token = UserManager.getInstance(ctx).getToken();
        // The plan's bar range "3-8" is what the plans screen later shows as 第 3–8 小节.
        TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).createPlan(token, "小星星", "", 0, 90, 3, "", "3-8", cb); return kotlin.Unit.INSTANCE; });
        // The 87 passed here appears on the home as 上次 87 分.
        new PracticeRecordManager(ctx).saveRecord("欢乐颂", 87, 80, 85, 90, 60, 8, "C", 90);
        Activity a = launch();
        View root = a.getWindow().getDecorView();
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "更多功能  ▾")));
        tap(root, "更多功能  ▾");
        // The one plan created above is counted as the one item not yet practised enough.
        assertTrue(TestAudio.waitFor(() -> composeShowsPart(root, "还有 1 项没练够")));
        assertTrue(composeShows(root, "欢乐颂") && composeShows(root, "上次 87 分"));
        tap(root, "练习计划");
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "＋ 新计划") && composeShows(root, "小星星")));
        tap(root, "小星星");
        assertTrue("J25: the plan's bars", TestAudio.waitFor(() -> composeShowsPart(root, "第 3–8 小节")));
    }

    /** J07: each home tile opens its route, and Back returns home. */
    @Test
    public void aHomeTilesOpenTheirRoutes() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        StartApp.pastFirstRun(ctx, 使用方式.个人版);
        androidx.activity.ComponentActivity a = (androidx.activity.ComponentActivity) launch();
        View root = a.getWindow().getDecorView();
        // Each pair holds a tile's label and a text its opened route shows.
        String[][] tiles = {{"练习计划", "去登录"}, {"音基自学", "听音（练耳）"}, {"调音器", "开始听音（调音器）"}, {"设置", "我的乐器"}, {"曲库", "上传乐谱"}};
        for (String[] tile : tiles) {
            // A tile can sit under the collapsed 更多功能 section, so the section is expanded when the
            // label is not on screen.
            if (!composeShows(root, tile[0])) tap(root, "更多功能  ▾");
            assertTrue(tile[0], TestAudio.waitFor(() -> composeShows(root, tile[0])));
            tap(root, tile[0]);
            assertTrue(tile[1], TestAudio.waitFor(() -> composeShowsPart(root, tile[1])));
            // Goes back through the dispatcher, as a key press would; the home headline must
            // return before the next tile is tried.
            a.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(TestAudio.waitFor(() -> composeShows(root, "今天练哪首？")));
        }
    }

    /** J03: a practice record queued while offline is sent to the backend when the app starts, logged in, and stays queued while the backend refuses it. */
    @Test
    public void aQueuedPracticeRecordIsSentOnLaunch() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        // Uses a session token the backend does not accept, so the queued upload is refused on
        // launch.
        UserManager.getInstance(ctx).login("no-such-token", 1, "x", "x", "student", false, "");
        assertTrue(PracticeUploadRetry.enqueue(ctx, 88, 90, 85, 80, 60, 8, "C", 90, "[]"));
        launch();
        assertTrue("the stand-in refuses it", TestAudio.waitFor(() -> RunLog.get().readAll().contains("补传-失败")));
        // A refused upload is kept: the queue still holds its one record.
        assertTrue("and it stays queued", PracticeUploadRetry.pendingCount(ctx) == 1);
        // After a real login, the next launch sends the record and empties the queue.
        TestAccount.INSTANCE.logIn(ctx, "student");
        launch();
        assertTrue(TestAudio.waitFor(() -> PracticeUploadRetry.pendingCount(ctx) == 0));
    }

    /** J09-J11 from the home: pick 小星星 in the library, play its first notes; the judged take ends in the report, with its notice and its record (J87, J90). */
    @Test
    public void aPracticeLoopFromTheHomeEndsInTheReport() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        StartApp.pastFirstRun(ctx, 使用方式.个人版);
        TestAccount.INSTANCE.logIn(ctx, "student");
        // The microphone is needed for the take, and POST_NOTIFICATIONS for the result notice
        // checked below.
        org.robolectric.Shadows.shadowOf((android.app.Application) ctx).grantPermissions(android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.POST_NOTIFICATIONS);
        View root = launch().getWindow().getDecorView();
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "选曲子开始练")));
        tap(root, "选曲子开始练");
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "小星星")));
        tap(root, "小星星");
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "练习中")));
        // C4, C4, G4, G4 at 90 beats a minute. The timing arguments are one beat, 60/90 ≈ 0.667 s,
        // and four times that, ≈ 2.67 s.
        TestAudio.playNotes(new double[]{261.63, 261.63, 392.0, 392.0}, 60.0 / 90, 4 * 60.0 / 90, 44100);
        tap(root, "开始");
        long until = System.currentTimeMillis() + 3000;
        // Waits only about three seconds of real time while the take is heard; the result of
        // waitFor is not checked.
        TestAudio.waitFor(() -> System.currentTimeMillis() > until);
        tap(root, "结束");
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "重练")));
        // The score is read from 本次结果, and the result screen must show the same number.
        int score = com.alsanex.ui.screens.本次结果.INSTANCE.get分数();
        assertTrue(score > 0 && composeShows(root, String.valueOf(score)));

        // J87, J90: the result is posted as a notice, and the practice record is kept here and reaches the stand-in
        android.app.Notification notice = org.robolectric.Shadows.shadowOf(ctx.getSystemService(android.app.NotificationManager.class)).getNotification(1001);
        assertTrue(org.robolectric.Shadows.shadowOf(notice).getContentText().toString().contains(String.valueOf(score)));
        assertTrue(new PracticeRecordManager(ctx).getAllRecords().stream().anyMatch(r -> r.title.startsWith("小星星")));
        int userId = UserManager.getInstance(ctx).getUserId();
        // records is private on BackendStub, so reflection reads its list of uploaded records.
        java.lang.reflect.Field records = backend.BackendStub.class.getDeclaredField("records");
        records.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.List<org.json.JSONObject> atStandIn = (java.util.List<org.json.JSONObject>) records.get(backend.BackendStub.shared());
        // Each poll streams a copy of the list, so the check runs over a snapshot while uploads
        // may still arrive.
        assertTrue(TestAudio.waitFor(() -> new java.util.ArrayList<>(atStandIn).stream().anyMatch(r -> r.optInt("user_id") == userId && "小星星".equals(r.optString("song_title")))));
    }

    /** J25 tab 1: homework that the student's teacher assigned shows on the home and opens the homework tab. */
    @Test
    public void aTeachersHomeworkOpensTheHomeworkTab() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        StartApp.pastFirstRun(ctx, 使用方式.学生版);
        org.json.JSONObject student = TestAccount.INSTANCE.logIn(ctx, "student");
        // Logging in the teacher last leaves the teacher in the session, which is why the student
        // is logged back in below with the saved token.
        String teacher = TestAccount.INSTANCE.logIn(ctx, "teacher").getString("access_token");
        ApiService api = ApiService.getInstance(ctx);
        // The created class comes back with its id and invite code: the student joins with the
        // code, and the teacher assigns 牧羊童 to the class id.
        org.json.JSONObject c = TestAccount.INSTANCE.call(cb -> { api.createClass(teacher, "一班", cb); return kotlin.Unit.INSTANCE; }).getFirst().getJSONObject("class");
        String studentToken = student.getString("access_token"), invite = c.getString("invite_code");
        int classId = c.getInt("id");
        TestAccount.INSTANCE.call(cb -> { api.joinClass(studentToken, invite, cb); return kotlin.Unit.INSTANCE; });
        TestAccount.INSTANCE.call(cb -> { api.batchAssign(teacher, classId, java.util.Collections.emptyList(), "周末", "牧羊童", 0, 85, 2, "", null, null, cb); return kotlin.Unit.INSTANCE; });
        UserManager.getInstance(ctx).login(studentToken, student.getInt("user_id"), student.getString("username"), student.getString("username"), "student", false, "");
        View root = launch().getWindow().getDecorView();
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "更多功能  ▾")));
        tap(root, "更多功能  ▾");
        // The (1) counts the single assignment made above.
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "老师布置的作业（1）")));
        tap(root, "老师布置的作业（1）");
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "作业（1）") && composeShows(root, "牧羊童")));
    }

    /** J57: a parent logs in from the settings' login row, lands on the parent home, binds a child with a teacher's code and sees the child's practice; a teacher account is sent to the login instead. */
    @Test
    public void aParentLogsInBindsAChildAndSeesItsPractice() throws Exception {
        Context ctx = ApplicationProvider.getApplicationContext();
        StartApp.pastFirstRun(ctx, 使用方式.个人版);
        ApiService api = ApiService.getInstance(ctx);
        org.json.JSONObject child = TestAccount.INSTANCE.logIn(ctx, "student");
        String childToken = child.getString("access_token"), childName = child.getString("username");
        TestAccount.INSTANCE.call(cb -> { api.uploadPractice(childToken, 86, 80, 90, 85, 120, 8, "C", 90, cb); return kotlin.Unit.INSTANCE; });
        // The second take, with 61 as its second score, is the newer one the parent page shows.
        TestAccount.INSTANCE.call(cb -> { api.uploadPractice(childToken, 70, 61, 75, 72, 120, 8, "C", 90, cb); return kotlin.Unit.INSTANCE; });
        String teacher = TestAccount.INSTANCE.logIn(ctx, "teacher").getString("access_token");
        int childId = child.getInt("user_id");
        TestAccount.INSTANCE.call(cb -> { api.addStudentByUsername(teacher, childName, cb); return kotlin.Unit.INSTANCE; });
        String code = TestAccount.INSTANCE.call(cb -> { api.parentBindCodeForStudent(teacher, childId, cb); return kotlin.Unit.INSTANCE; }).getFirst().getString("code");
        // The teacher is still the session user, so opening the parent page sends them to
        // LoginActivity.
        Activity notParent = start(u5bb6u957fu7aefActivity.class, new Intent(ctx, u5bb6u957fu7aefActivity.class));
        assertTrue(org.robolectric.Shadows.shadowOf(notParent).getNextStartedActivity().getComponent().getClassName().endsWith("LoginActivity"));
        // The parent account is made only to get its username. Logging out then leaves the launch
        // with no user, so settings offers 去登录.
        String parent = TestAccount.INSTANCE.logIn(ctx, "parent").getString("username");
        UserManager.getInstance(ctx).logout();

        Activity home = launch();
        assertTrue(TestAudio.waitFor(() -> composeShows(home.getWindow().getDecorView(), "设置")));
        tap(home.getWindow().getDecorView(), "设置");
        assertTrue(TestAudio.waitFor(() -> composeShows(home.getWindow().getDecorView(), "去登录")));
        tap(home.getWindow().getDecorView(), "去登录");
        Intent toLogin = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        Activity login = start(LoginActivity.class, toLogin);
        ((android.widget.EditText) login.findViewById(R.id.etUsername)).setText(parent);
        ((android.widget.EditText) login.findViewById(R.id.etPassword)).setText("secret1");
        ((android.widget.CheckBox) login.findViewById(R.id.cbAgreePrivacy)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        // The login answers asynchronously, so the test waits until the login activity has started
        // something.
        assertTrue(TestAudio.waitFor(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null));
        Intent toParent = org.robolectric.Shadows.shadowOf(login).getNextStartedActivity();
        assertTrue(toParent.getComponent().getClassName(), toParent.getComponent().getClassName().endsWith("u5bb6u957fu7aefActivity"));

        // The parent home is built from the intent the login started.
        Activity parentHome = start(u5bb6u957fu7aefActivity.class, toParent);
        View root = parentHome.getWindow().getDecorView();
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "绑定孩子")));
        assertTrue(StartApp.typeIn(root, "", code)); // the code field, the page's one text field
        assertTrue(TestAudio.waitFor(() -> composeShows(root, "绑定")));
        tap(root, "绑定");
        // Binding with the teacher's code shows the child's name and a 最近一次 section.
        assertTrue(TestAudio.waitFor(() -> composeShowsPart(root, childName) && composeShows(root, "最近一次")));
        assertTrue(composeShows(root, "🎯 音准 61")); // the newer take
        // the day's summary card reads one line of text
        assertTrue(TestAudio.waitFor(() -> composeShowsPart(root, "今天练了 2 次，本周 2 次")));
    }
}
