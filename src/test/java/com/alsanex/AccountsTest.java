/*
 * Drives the login, registration, password-reset, join-class and settings screens under
 * Robolectric against the backend that ApiService reaches, and checks each outcome through visible
 * labels, started intents, UserManager state and direct ApiService calls. The helpers type into
 * fields, read an error label only while it is visible, wait for and consume the next started
 * activity, pull mailed codes out of BackendStub by reflection, and find views or the latest
 * dialog by their text. Network answers arrive asynchronously, so each check on one is polled
 * through TestAudio.waitFor. Checks made right after a click with no polling expect the screen to
 * reject the input locally.
 */
package com.alsanex;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J27-J31: log in, register by role and by box code, reset a password, join a class, the settings rows, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The application context handed to the UserManager and ApiService singletons and to
     * TestAccount, so the account these calls log in is the one UserManager reports.
     */
    private final Context ctx = ApplicationProvider.getApplicationContext();

    /**
     * The cast means an id that is missing or is not a text field fails the test with an exception
     * rather than typing nothing.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The label's text counts only while it is VISIBLE; a hidden label gives "", so text left over
     * from an earlier attempt does not count as a current error and callers can test isEmpty().
     */
    private static String error(Activity a, int id) {
        TextView t = a.findViewById(id);
        // For example, a GONE label still holding an old message reads as "", while a visible one
        // reads as its text.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    private static String startedClass(Activity a) throws Exception {
        // The start happens after an asynchronous answer, so this polls with peek, which leaves
        // the queue untouched, and only then takes the intent with getNextStartedActivity. Taking
        // it consumes it, so a later call sees the next start.
        assertTrue(TestAudio.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** The code that the stand-in "emailed" to address (it writes it to its log). */
    @SuppressWarnings("unchecked")
    private static String mailed(String field, String address) throws Exception {
        // The named private field must hold a Map from address to code on the instance that
        // BackendStub.shared() returns; "emailCodes" and "resetCodes" are the two fields used
        // here.
        java.lang.reflect.Field f = backend.BackendStub.class.getDeclaredField(field);
        f.setAccessible(true);
        Map<String, String> codes = (Map<String, String>) f.get(backend.BackendStub.shared());
        // Sending a code is asynchronous, so this polls until the address appears as a key instead
        // of reading the map once.
        assertTrue(TestAudio.waitFor(() -> codes.containsKey(address)));
        return codes.get(address);
    }

    private LoginActivity login(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test reads them.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((CheckBox) a.findViewById(R.id.cbAgreePrivacy)).setChecked(true);
        // Every test that uses this helper ticks the privacy agreement box before it clicks login.
        return a;
    }

    /** J27: a wrong password shows the stand-in's answer; the right one goes home. */
    @Test
    public void logInWithWrongThenRightPassword() throws Exception {
        // Logging in through TestAccount creates an account whose password the test later types as
        // "secret1". Logging out straight away means LoginActivity starts from a logged-out state
        // while the account still exists.
        String name = TestAccount.INSTANCE.logIn(ctx, "student").getString("username");
        UserManager.getInstance(ctx).logout();
        LoginActivity a = login(new Intent(ctx, LoginActivity.class));
        type(a, R.id.etUsername, name);
        type(a, R.id.etPassword, "wrong99");
        a.findViewById(R.id.btnLogin).performClick();
        assertTrue(TestAudio.waitFor(() -> !error(a, R.id.tvError).isEmpty()));
        // After the refused password no activity may have been started, so the user stays on the
        // login screen.
        assertTrue(shadowOf(a).peekNextStartedActivity() == null);
        // The same activity instance is reused, so the retry runs after a failed attempt, not on a
        // fresh screen.
        type(a, R.id.etPassword, "secret1");
        a.findViewById(R.id.btnLogin).performClick();
        assertEquals(NewMainActivity.class.getName(), startedClass(a));
        assertTrue(UserManager.getInstance(ctx).isLoggedIn());
    }

    /** J28: a teacher registers with the code mailed by the stand-in and then logs in with code + password; a student needs no code. */
    @Test
    public void registerATeacherWithTheMailedCodeAndAStudent() throws Exception {
        // The nanoTime suffix gives the username, and the email derived from it, a value that
        // differs from run to run.
        String name = "t" + System.nanoTime();
        LoginActivity a = login(new Intent(ctx, LoginActivity.class));
        // Switches the screen from login to registration before the teacher role is picked.
        a.findViewById(R.id.tvToggleMode).performClick();
        a.findViewById(R.id.tvRoleTeacher).performClick();
        type(a, R.id.etUsername, name);
        type(a, R.id.etEmail, name + "@user.example");
        type(a, R.id.etPassword, "secret1");
        a.findViewById(R.id.btnLogin).performClick();
        // Checked right after the click with no polling, so the screen must reject a teacher
        // registration without a code before any request returns.
        assertEquals("教师注册需要邮箱和验证码", error(a, R.id.tvError));
        a.findViewById(R.id.btnSendCode).performClick();
        // mailed blocks until the code sent for this address is recorded, then types it into the
        // code field.
        type(a, R.id.etCode, mailed("emailCodes", name + "@user.example"));
        a.findViewById(R.id.btnLogin).performClick();
        assertEquals(NewMainActivity.class.getName(), startedClass(a));
        // The role stored by UserManager after registration must be the one picked on the screen.
        assertEquals("teacher", UserManager.getInstance(ctx).getRole());

        // The second half registers a student on a new screen, so the teacher session is cleared
        // first.
        UserManager.getInstance(ctx).logout();
        LoginActivity s = login(new Intent(ctx, LoginActivity.class));
        s.findViewById(R.id.tvToggleMode).performClick();
        s.findViewById(R.id.tvRoleStudent).performClick();
        // Unlike the teacher, the student gives no email and no code, and registration still has
        // to reach the home screen.
        type(s, R.id.etUsername, "s" + System.nanoTime());
        type(s, R.id.etPassword, "secret1");
        s.findViewById(R.id.btnLogin).performClick();
        assertEquals(NewMainActivity.class.getName(), startedClass(s));
        assertEquals("student", UserManager.getInstance(ctx).getRole());
    }

    /** J28, J94: a box code is checked for its form by the app, reading it from an absent box fails, and a well-formed one is refused by the stand-in (no code is valid there). */
    @Test
    public void aBoxCodeIsCheckedThenRefused() throws Exception {
        // The "mode" extra set to "code" opens the screen in box-code registration, which shows
        // the box-code field.
        LoginActivity a = login(new Intent(ctx, LoginActivity.class).putExtra("mode", "code"));
        type(a, R.id.etUsername, "b" + System.nanoTime());
        type(a, R.id.etPassword, "secret1");
        type(a, R.id.etBoxCode, "LB-12AB");
        a.findViewById(R.id.btnLogin).performClick();
        // "LB-12AB" has fewer groups than the form named in the message, so the screen rejects it
        // at once with no polling.
        assertEquals("请输入完整的盒子激活码（LB-XXXX-XXXX-XXXX）", error(a, R.id.tvError));
        // The address typed next is loopback port 9, and the test expects the read to fail and
        // report it in a toast.
        a.findViewById(R.id.btnReadBoxCode).performClick(); // J94: no box answers at this address
        ((EditText) ClassicActivitiesTest.findEdit(dialog().getWindow().getDecorView())).setText("127.0.0.1:9");
        // dialog() idles the main looper first, so the button's listener has been wired before it
        // is clicked.
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestAudio.waitFor(() -> "读不到盒子激活码，请手动输入盒内说明书上的激活码".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // Lower case with all four groups, so it passes the app's own form check; the screen is
        // expected to format it rather than reject it.
        type(a, R.id.etBoxCode, "lb-12ab-34cd-56ef");
        a.findViewById(R.id.btnLogin).performClick();
        // The error must be present and must not be a form message (those start with "请输入"), so it
        // has to be the server's refusal rather than the local check.
        assertTrue(TestAudio.waitFor(() -> !error(a, R.id.tvError).isEmpty() && !error(a, R.id.tvError).startsWith("请输入")));
        assertTrue(!UserManager.getInstance(ctx).isLoggedIn());
    }

    /** J29: a password reset with the mailed code lets the account log in with the new password. */
    @Test
    public void aResetPasswordLogsIn() throws Exception {
        // The account's email is its username plus "@user.example", which is where the reset code
        // below is sent.
        String name = TestAccount.INSTANCE.logIn(ctx, "student").getString("username");
        UserManager.getInstance(ctx).logout();
        PasswordResetActivity r = Robolectric.buildActivity(PasswordResetActivity.class).setup().get();
        type(r, R.id.etResetEmail, name + "@user.example");
        r.findViewById(R.id.btnSendResetCode).performClick();
        type(r, R.id.etResetCode, mailed("resetCodes", name + "@user.example"));
        type(r, R.id.etResetPassword, "newpass7");
        // The confirmation differs from the new password ("newpass8" against "newpass7") to
        // trigger the local mismatch check first.
        type(r, R.id.etResetConfirm, "newpass8");
        r.findViewById(R.id.btnResetSubmit).performClick();
        // Checked with no polling, so the mismatch is caught before any request is made.
        assertEquals("两次密码输入不一致", error(r, R.id.tvResetError));
        type(r, R.id.etResetConfirm, "newpass7");
        r.findViewById(R.id.btnResetSubmit).performClick();
        // The activity finishing is how a successful reset is observed.
        assertTrue(TestAudio.waitFor(r::isFinishing));
        // TestAccount.call runs one ApiService call and returns a pair whose first item is the
        // success JSON, null on failure. The lambda returns kotlin.Unit because the call takes a
        // Kotlin function. A non-null first item proves the new password works.
        assertTrue(TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).login(name, "newpass7", cb); return kotlin.Unit.INSTANCE; }).getFirst() != null);
    }

    /** J30: a student joins a class by the invite code that its teacher's class got, and sees it in the list. */
    @Test
    public void aStudentJoinsAClassByItsInviteCode() throws Exception {
        // The teacher's access token is needed to create the class whose invite code the student
        // then uses.
        String teacher = TestAccount.INSTANCE.logIn(ctx, "teacher").getString("access_token");
        String invite = TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).createClass(teacher, "二班", cb); return kotlin.Unit.INSTANCE; })
                .getFirst().getJSONObject("class").getString("invite_code");
        // Logging in as a student replaces the teacher in UserManager, so JoinClassActivity runs
        // for the student.
        TestAccount.INSTANCE.logIn(ctx, "student");
        JoinClassActivity j = Robolectric.buildActivity(JoinClassActivity.class).setup().get();
        // "000000" is not the invite code of the class just made, and the screen is expected to
        // show an error for it.
        type(j, R.id.etInviteCode, "000000");
        j.findViewById(R.id.btnJoin).performClick();
        assertTrue(TestAudio.waitFor(() -> !error(j, R.id.tvJoinError).isEmpty()));
        type(j, R.id.etInviteCode, invite);
        j.findViewById(R.id.btnJoin).performClick();
        // The joined class has to appear on screen with the name given at creation.
        assertTrue(TestAudio.waitFor(() -> MicActivitiesTest.shows(j.getWindow().getDecorView(), "🏫 二班")));
    }

    /**
     * Depth-first, pre-order search that tests the root itself first and returns the first
     * TextView whose text passes the predicate, or null when none does.
     */
    private static View findText(View root, java.util.function.Predicate<String> text) {
        if (root instanceof TextView && text.test(((TextView) root).getText().toString())) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View hit = findText(((android.view.ViewGroup) root).getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The dialog on screen, once its show listener (which wires its buttons) has run. */
    private static android.app.AlertDialog dialog() {
        // Runs the tasks queued on the main thread, including the dialog's show listener, before
        // the latest dialog is returned, so its buttons already act when clicked.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        return (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    /** J31, J91-J93, J97: settings pick an instrument that reaches the account, upgrade to teacher with a teacher's invite code, show the run log, then delete the account after two confirmations. */
    @Test
    public void settingsPickAnInstrumentBecomeTeacherAndDeleteTheAccount() throws Exception {
        // A teacher's invite code, fetched with the teacher's token, is what later lets the
        // student upgrade in settings.
        String teacher = TestAccount.INSTANCE.logIn(ctx, "teacher").getString("access_token");
        String invite = TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).teacherInvite(teacher, cb); return kotlin.Unit.INSTANCE; })
                .getFirst().getString("invite_code");
        // The student's login JSON is kept for its access token and username, which are read again
        // after the settings screen has changed the account.
        org.json.JSONObject me = TestAccount.INSTANCE.logIn(ctx, "student");
        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The settings screen must show this exact version text.
        assertTrue(findText(s.getWindow().getDecorView(), t -> t.equals("v5.99.245（build 589）")) != null);

        ((View) findText(s.getWindow().getDecorView(), t -> t.equals("🎻 学习乐器")).getParent()).performClick();
        // The instrument entry is matched by its ending, so any prefix before " 小提琴" in the list
        // item is accepted.
        findText(dialog().getWindow().getDecorView(), t -> t.endsWith(" 小提琴")).performClick();
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        String token = me.getString("access_token");
        // The choice is checked at the server: getInstrument is polled with the student's token
        // until it answers "violin".
        assertTrue(TestAudio.waitFor(() -> "violin".equals(TestAccount.INSTANCE.call(cb -> {
            ApiService.getInstance(ctx).getInstrument(token, cb); return kotlin.Unit.INSTANCE; }).getFirst().optString("instrument"))));

        ((View) findText(s.getWindow().getDecorView(), t -> t.startsWith("👩\u200d🏫 成为教师")).getParent()).performClick();
        ((EditText) ClassicActivitiesTest.findEdit(dialog().getWindow().getDecorView())).setText(invite);
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The upgrade is seen through UserManager's stored role, polled because the request is
        // asynchronous.
        assertTrue(TestAudio.waitFor(() -> "teacher".equals(UserManager.getInstance(ctx).getRole())));

        // A line is written to RunLog before the row is opened, so the dialog has something known
        // to show.
        RunLog.get().log("设置", "日志一行"); // J97: the run-log row shows what was logged
        ((View) findText(s.getWindow().getDecorView(), t -> t.equals("🧪 运行日志（真机实测）")).getParent()).performClick();
        assertTrue(findText(dialog().getWindow().getDecorView(), t -> t.contains("日志一行")) != null);
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick(); // 复制
        // Lets the copy action's main-thread work finish before the clipboard is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        ClipboardManager clip = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains("日志一行"));
        ((View) findText(s.getWindow().getDecorView(), t -> t.equals("🧪 运行日志（真机实测）")).getParent()).performClick();
        // The row is opened again because the first dialog was closed by its copy button.
        dialog().getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick(); // 分享
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        Intent chooser;
        // Other started activities may be queued ahead of the share, so the loop consumes started
        // intents until it reaches the chooser.
        do chooser = shadowOf(s).getNextStartedActivity(); while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()));
        // The text shared is the EXTRA_TEXT of the intent wrapped inside the chooser, and it must
        // contain the logged line.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("日志一行"));

        ((View) findText(s.getWindow().getDecorView(), t -> t.equals("🗑 注销账号")).getParent()).performClick();
        // The first confirmation only leads to a second dialog, which asks for the password.
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) ClassicActivitiesTest.findEdit(dialog().getWindow().getDecorView())).setText("secret1");
        dialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting the account logs the app out, and that is polled for here.
        assertTrue(TestAudio.waitFor(() -> !UserManager.getInstance(ctx).isLoggedIn()));
        String name = me.getString("username");
        // Logging in with the old name and password must now fail (null success JSON), which shows
        // that the account is gone at the server.
        assertTrue(TestAccount.INSTANCE.call(cb -> { ApiService.getInstance(ctx).login(name, "secret1", cb); return kotlin.Unit.INSTANCE; }).getFirst() == null);
    }

}
