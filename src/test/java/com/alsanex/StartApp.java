package com.alsanex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/**
 * The start command (README): starts the app under Robolectric as a user would, from its
 * MAIN/LAUNCHER intent, or the activity named by -Dactivity=ClassName (relative to com.alsanex),
 * prints the texts on screen and saves target/screen.png; -Dtap=text1,text2 taps those texts in turn
 * (a button, a dialog's button or a Compose node) and prints the screen after each tap. The app talks to the backend stand-in
 * (stubs/backend), started on a free localhost port by TestBackend.App, which robolectric.properties
 * names as the application. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(ApplicationProvider.getApplicationContext().getPackageName());
            ResolveInfo info = ApplicationProvider.getApplicationContext().getPackageManager()
                    .resolveActivity(intent, 0);
            assertNotNull("no MAIN/LAUNCHER activity in the manifest", info);
            name = info.activityInfo.name;
        } else {
            if (!name.contains(".")) name = "com.alsanex." + name;
            intent = new Intent();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        intent.setClassName(ApplicationProvider.getApplicationContext(), name);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        System.out.println("=== " + name + " (backend " + backend.BackendStub.shared().url() + ") ===");
        print(activity);
        for (String tap : System.getProperty("tap", "").split(",")) {
            if (tap.isEmpty()) continue;
            Activity next = tap(activity, tap);
            System.out.println("=== after tapping " + tap + (next != activity ? ": " + next.getClass().getName() : "") + " ===");
            activity = next;
            print(activity);
        }
    }

    /** Prints the texts on screen (a dialog's, the Views' and the Compose semantics') and saves the PNG. */
    private static void print(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) root = dialog.getWindow().getDecorView();
        for (String t : texts(activity)) System.out.println(t);

        View screen = root.getRootView();
        int w = Math.max(screen.getWidth(), 1), h = Math.max(screen.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("screenshot", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screen saved to " + png.getAbsolutePath() + " ===");
    }

    /** Taps the first View or Compose node showing text, in the dialog first; follows a started activity. */
    private static Activity tap(Activity activity, String text) {
        if (!tapOn(activity, text)) throw new AssertionError("nothing on screen shows " + text);
        for (int i = 0; i < 20; i++) ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent started = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (started == null || started.getComponent() == null) return activity;
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> next = (Class<? extends Activity>) Class.forName(started.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(next, started).setup().get();
            ShadowLooper.idleMainLooper();
            return a;
        } catch (ClassNotFoundException e) {
            System.out.println("(not built: " + started.getComponent().getClassName() + ")");
            return activity;
        }
    }

    /** A user past the first run: privacy agreed, guide seen, piano chosen, the given usage mode (使用方式) without basics. */
    public static void pastFirstRun(android.content.Context ctx, String mode) {
        ctx.getSharedPreferences("app_prefs", 0).edit().putBoolean("privacy_agreed_v1", true).putBoolean("seen_3step_guide_v1", true).commit();
        com.alsanex.ui.screens.学生乐器.INSTANCE.存(ctx, "钢琴");
        com.alsanex.ui.screens.使用方式.存(ctx, mode);
        com.alsanex.ui.screens.使用方式.存基础(ctx, com.alsanex.ui.screens.使用方式.没基础);
    }

    /** The activity's texts, then a shown dialog's (a Compose AlertDialog has a window of its own too). */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) collectTexts(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Taps text in a shown dialog, else on the activity's screen. */
    public static boolean tapOn(Activity activity, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && tapIn(dialog.getWindow().getDecorView(), text)
                || tapIn(activity.getWindow().getDecorView(), text);
    }

    /** Types text into a text field (see typeIn) in a shown dialog, else on the activity's screen. */
    public static boolean typeOn(Activity activity, String label, String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && typeIn(dialog.getWindow().getDecorView(), label, text)
                || typeIn(activity.getWindow().getDecorView(), label, text);
    }

    public static boolean tapIn(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isEnabled()) {
            // as a finger would: the nearest view that holds the words and takes the tap
            for (View v = view; !v.performClick() && v.getParent() instanceof View; ) v = (View) v.getParent();
            return true;
        }
        if (view instanceof ViewRootForTest) {
            ((ViewRootForTest) view).measureAndLayoutForTest(); // a lazy list composes its items while it is measured
            SemanticsNode node = find(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), text);
            if (node != null) {
                ((kotlin.jvm.functions.Function0<?>) node.getConfig().get(SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (tapIn(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Types text into the Compose text field whose label or text is label, or the first one for an empty label. */
    public static boolean typeIn(View view, String label, String text) {
        if (view instanceof ViewRootForTest) {
            ((ViewRootForTest) view).measureAndLayoutForTest();
            SemanticsNode node = find(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), label, SemanticsActions.INSTANCE.getSetText());
            if (node != null) {
                node.getConfig().get(SemanticsActions.INSTANCE.getSetText()).getAction()
                        .invoke(new androidx.compose.ui.text.AnnotatedString(text, java.util.Collections.emptyList(), java.util.Collections.emptyList()));
                return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (typeIn(((ViewGroup) view).getChildAt(i), label, text)) return true;
        }
        return false;
    }

    private static SemanticsNode find(SemanticsNode node, String text) {
        return find(node, text, SemanticsActions.INSTANCE.getOnClick());
    }

    /** The node with action nearest above a node whose text or content description is text (any node with action for ""). */
    private static SemanticsNode find(SemanticsNode node, String text, androidx.compose.ui.semantics.SemanticsPropertyKey<?> action) {
        for (SemanticsNode child : node.getChildren()) {
            SemanticsNode hit = find(child, text, action);
            if (hit != null) return hit;
        }
        boolean shows = text.isEmpty() ? node.getConfig().contains(action)
                : node.getConfig().contains(SemanticsProperties.INSTANCE.getText())
                && node.getConfig().get(SemanticsProperties.INSTANCE.getText()).stream().anyMatch(t -> text.equals(t.getText()))
                || node.getConfig().contains(SemanticsProperties.INSTANCE.getContentDescription())
                && node.getConfig().get(SemanticsProperties.INSTANCE.getContentDescription()).contains(text);
        if (!shows) return null;
        for (SemanticsNode n = node; n != null; n = n.getParent()) {
            // a disabled control is not tapped, as a user cannot tap it
            if (n.getConfig().contains(action)) return n.getConfig().contains(SemanticsProperties.INSTANCE.getDisabled()) ? null : n;
        }
        return null;
    }

    public static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (view instanceof ViewRootForTest) {
            ((ViewRootForTest) view).measureAndLayoutForTest();
            collectSemantics(((ViewRootForTest) view).getSemanticsOwner().getUnmergedRootSemanticsNode(), out);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), out);
        }
    }

    private static void collectSemantics(SemanticsNode node, List<String> out) {
        if (node.getConfig().contains(SemanticsProperties.INSTANCE.getText())) {
            for (androidx.compose.ui.text.AnnotatedString t : node.getConfig().get(SemanticsProperties.INSTANCE.getText())) out.add(t.getText());
        }
        for (SemanticsNode child : node.getChildren()) collectSemantics(child, out);
    }
}
