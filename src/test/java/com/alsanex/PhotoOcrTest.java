/*
 * Drives the photo score recognition screen under Robolectric with native graphics, so drawn
 * bitmaps hold real pixels. Most tests log in a student account and feed the score image from
 * page() through one source: a gallery pick, the system camera, the live viewfinder or a PDF
 * import. They then confirm the crop-and-adjust dialog and poll until the recognition-done text
 * appears. TwoPagePdf and its nested PageOf shadow replace PdfRenderer, and the PDF test sets
 * their static image before import. The quota, notification and login tests branch off that same
 * flow.
 */
package com.alsanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static com.alsanex.ClassicActivitiesTest.find;
import static com.alsanex.ClassicActivitiesTest.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J65 photograph a score and recognize it at the stand-in, J98 its crop-and-adjust step. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {PhotoOcrTest.TwoPagePdf.class, PhotoOcrTest.TwoPagePdf.PageOf.class})
public class PhotoOcrTest {

    /** Robolectric has no PdfRenderer: a document of two pages, each the photographed page of page(), 288×192 points (1200×800 at 300 dpi). */
    @org.robolectric.annotation.Implements(android.graphics.pdf.PdfRenderer.class)
    public static class TwoPagePdf {
        /**
         * Static because Robolectric creates the shadow itself, so the test cannot hand an
         * instance this bitmap; aPdfIsRecognizedPageByPage assigns it before importing, and every
         * rendered page draws from it.
         */
        static Bitmap image;

        /**
         * Does nothing with the descriptor, so the PDF file never needs more than a header line.
         */
        @org.robolectric.annotation.Implementation
        protected void __constructor__(android.os.ParcelFileDescriptor input) {}

        @org.robolectric.annotation.Implementation
        protected int getPageCount() {
            // This fixed count is what makes the activity ask about 2 pages and later offer to
            // continue with page 2.
            return 2;
        }

        @org.robolectric.annotation.Implementation
        protected android.graphics.pdf.PdfRenderer.Page openPage(int index) {
            // Builds a real Page through its constructor with a null renderer and the requested
            // index; PageOf's empty constructor accepts both without touching any renderer.
            return org.robolectric.util.ReflectionHelpers.callConstructor(android.graphics.pdf.PdfRenderer.Page.class,
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.graphics.pdf.PdfRenderer.class, null),
                    org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, index));
        }

        @org.robolectric.annotation.Implementation
        protected void close() {}

        @org.robolectric.annotation.Implements(android.graphics.pdf.PdfRenderer.Page.class)
        public static class PageOf {
            @org.robolectric.annotation.Implementation
            protected void __constructor__(android.graphics.pdf.PdfRenderer doc, int index) {}

            @org.robolectric.annotation.Implementation
            protected int getWidth() {
                // 288×192 keeps the 3:2 ratio of the 1200×800 image that page() draws.
                return 288;
            }

            @org.robolectric.annotation.Implementation
            protected int getHeight() {
                return 192;
            }

            @org.robolectric.annotation.Implementation
            protected void render(Bitmap dest, android.graphics.Rect clip, android.graphics.Matrix m, int mode) {
                // Ignores clip, matrix and mode and stretches the image to the destination's size,
                // so both pages render identically at any bitmap size the activity allocates.
                new Canvas(dest).drawBitmap(Bitmap.createScaledBitmap(image, dest.getWidth(), dest.getHeight(), true), 0, 0, null);
            }

            @org.robolectric.annotation.Implementation
            protected void close() {}
        }
    }

    private final Application app = ApplicationProvider.getApplicationContext();

    /** A photographed page: two staves of five lines with a few note heads, as a PNG. */
    private Uri page() throws Exception {
        Bitmap b = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        ink.setStrokeWidth(3);
        for (int staff = 0; staff < 2; staff++) {
            int top = 200 + staff * 300;
            for (int line = 0; line < 5; line++) c.drawLine(80, top + line * 24, 1120, top + line * 24, ink);
            // Eight heads per staff, from x=180 in steps of 110, with y offsets 12·(n%5): for
            // example, n=3 sits at x=510, 36 px below the top line, alternating between lines and
            // spaces.
            for (int n = 0; n < 8; n++) c.drawCircle(180 + n * 110, top + 12 * (n % 5), 11, ink);
            // Bar lines at both ends span exactly the staff height, top to top+96.
            c.drawLine(80, top, 80, top + 96, ink);
            c.drawLine(1120, top, 1120, top + 96, ink);
        }
        // A fixed name in the cache dir, so each call overwrites the previous page.
        File f = new File(app.getCacheDir(), "page.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return Uri.fromFile(f);
    }

    /** Opens the photo page from my score library's button, as a user does, and picks the image from the gallery. */
    private PhotoOcrActivity pick(Uri image) {
        MyScoreLibraryActivity library = Robolectric.buildActivity(MyScoreLibraryActivity.class).setup().get();
        find(root(library), "拍照识谱").performClick();
        // Built from the intent the library button started, so any extras it sets reach the photo
        // page.
        PhotoOcrActivity a = Robolectric.buildActivity(PhotoOcrActivity.class, shadowOf(library).getNextStartedActivity()).setup().get();
        find(root(a), "🖼 从相册选图").performClick();
        // The gallery itself never runs; the picked image is delivered straight back as the result
        // of that request.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(image));
        return a;
    }

    private static void confirmAdjust() throws Exception {
        // Both the dialog and its OK button come up asynchronously after the image loads, so each
        // is polled instead of expected at once.
        assertTrue(TestAudio.waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.alsanex.photo.PhotoScanAdjustDialog));
        View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "✅ 就用这张");
        assertTrue(TestAudio.waitFor(ok::isEnabled));
        ok.performClick();
    }

    @Test
    public void aPickedPhotoIsAdjustedRecognizedAndOpensPublishing() throws Exception {
        // Login comes first; without it the picker asks to log in instead, as
        // withoutLoginThePickerAsksToLogIn shows.
        TestAccount.INSTANCE.logIn(app, "student");
        PhotoOcrActivity a = pick(page());
        confirmAdjust();
        assertTrue(TestAudio.waitFor(() -> find(root(a), "✅ 识别完成") != null));
        assertTrue(find(root(a), "识别额度：免费剩 5 次") != null);
        find(root(a), "☁️ 发布到共享曲库").performClick();
        android.content.Intent toPublish = shadowOf(a).getNextStartedActivity();
        assertEquals(com.alsanex.photo.PhotoPublishActivity.class.getName(), toPublish.getComponent().getClassName());
        // score-partwise is the MusicXML root element for part-wise scores, so the handoff must
        // hold MusicXML.
        assertTrue(com.alsanex.photo.PhotoScoreHandoff.getMusicxml().contains("score-partwise"));

        // J59: a page that is not a textbook is published for everyone
        com.alsanex.photo.PhotoPublishActivity publish = Robolectric.buildActivity(com.alsanex.photo.PhotoPublishActivity.class, toPublish).setup().get();
        ((android.widget.CheckBox) find(root(publish), "这是教材")).setChecked(false);
        ((android.widget.RadioButton) find(root(publish), "公共领域")).setChecked(true);
        // Only a Button with the publish text is clicked.
        for (android.widget.TextView t : MicActivitiesTest.texts(root(publish), new java.util.ArrayList<>())) if (t instanceof android.widget.Button && t.getText().toString().equals("☁️ 发布到共享曲库")) t.performClick(); // the button, not the page title
        assertTrue(TestAudio.waitFor(() -> find(root(publish), "✅ 已发布到共享曲库") != null));
        // The scope label is taken from the same contract function the page uses, so the test
        // follows any wording change there.
        assertTrue(((android.widget.TextView) find(root(publish), "✅ 已发布到共享曲库")).getText().toString().contains("范围：" + com.alsanex.photo.PhotoOcrContract.scopeLabel("public")));
    }

    /** J86: leaving the page while a photo is recognized posts the done notice, which reopens the page on the result. */
    @Test
    public void leavingThePageDuringRecognitionPostsTheDoneNotice() throws Exception {
        // Granted so the done notice can be posted where the runtime notification permission
        // applies.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        TestAccount.INSTANCE.logIn(app, "student");
        // The controller is kept so the page can be paused mid-recognition.
        org.robolectric.android.controller.ActivityController<PhotoOcrActivity> page = Robolectric.buildActivity(PhotoOcrActivity.class).setup();
        PhotoOcrActivity a = page.get();
        find(root(a), "🖼 从相册选图").performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(page()));
        confirmAdjust();
        // Pausing is enough to count as leaving the page; the activity is neither stopped nor
        // destroyed.
        page.pause();
        android.app.NotificationManager nm = app.getSystemService(android.app.NotificationManager.class);
        // Polls for the notification under the id the activity uses and checks its title.
        assertTrue(TestAudio.waitFor(() -> shadowOf(nm).getNotification(90210) != null
                && "✅ 拍照识谱完成".equals(shadowOf(shadowOf(nm).getNotification(90210)).getContentTitle().toString())));
        // The saved intent is read back out of the PendingIntent the notice would fire when
        // tapped.
        Intent open = shadowOf(shadowOf(nm).getNotification(90210).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("from_notification", false));
        PhotoOcrActivity back = Robolectric.buildActivity(PhotoOcrActivity.class, open).setup().get();
        // No polling here: a page opened from the notice must show the finished result as soon as
        // it is set up.
        assertTrue(find(root(back), "✅ 识别完成") != null);
    }

    /** The live viewfinder shows the camera (the stand-in's still page), measures its staves, and its capture is recognized. */
    @Test
    public void aLiveCameraCaptureIsMeasuredAdjustedAndRecognized() throws Exception {
        // Without the camera permission the live viewfinder would not start.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // The still camera serves this PNG as its frames until the finally block resets it, so
        // later tests see no camera image.
        camerax.StillCamera.use(new File(page().getPath()));
        try {
            TestAccount.INSTANCE.logIn(app, "student");
            org.robolectric.android.controller.ActivityController<PhotoOcrActivity> page = Robolectric.buildActivity(PhotoOcrActivity.class).setup();
            PhotoOcrActivity a = page.get();
            assertTrue(TestAudio.waitFor(() -> find(root(a), com.alsanex.photo.PhotoOcrCopy.LIVE_READY) != null));
            com.alsanex.photo.PhotoLiveViewfinder live = PhotoOcrActivity.access$getViewfinder$p(a);
            // A non-empty hint shows that the viewfinder has measured staves in a frame.
            assertTrue(TestAudio.waitFor(() -> live.getLiveHint() != null && !live.getLiveHint().isEmpty()));
            find(root(a), "📸 拍照").performClick();
            confirmAdjust();
            assertTrue(TestAudio.waitFor(() -> find(root(a), "✅ 识别完成") != null));
            // Full teardown lets the page release the camera before the image is cleared.
            page.pause().stop().destroy();
        } finally {
            camerax.StillCamera.use(null);
        }
    }

    /** The system camera writes its photo where the page asked; it goes the same way as a picked one. */
    @Test
    public void aCameraPhotoIsRecognized() throws Exception {
        TestAccount.INSTANCE.logIn(app, "student");
        PhotoOcrActivity a = Robolectric.buildActivity(PhotoOcrActivity.class).setup().get();
        find(root(a), "📸 拍照").performClick();
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        // Checks that the button hands off to the system camera app instead of the live
        // viewfinder.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
        // Plays the camera app by writing the photo to the cache file ocr_camera.jpg that the page
        // reads the capture from.
        java.nio.file.Files.copy(new File(page().getPath()).toPath(), new File(app.getCacheDir(), "ocr_camera.jpg").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        // Null data: the page must read the photo from its file, not from the result intent.
        shadowOf(a).receiveResult(asked, Activity.RESULT_OK, null);
        confirmAdjust();
        assertTrue(TestAudio.waitFor(() -> find(root(a), "✅ 识别完成") != null));
    }

    @Test
    public void withNoQuotaLeftTheReferenceRecordingIsOffered() throws Exception {
        // The login reply carries the user_id that keys the backend's user record.
        JSONObject login = TestAccount.INSTANCE.logIn(app, "student");
        @SuppressWarnings("unchecked")
        Map<Integer, JSONObject> users = (Map<Integer, JSONObject>) field(backend.BackendStub.shared(), "users");
        users.get(login.getInt("user_id")).put("ocr_free_left", 0);
        PhotoOcrActivity a = pick(page());
        confirmAdjust();
        // With no quota left, recognition is replaced by an alert whose positive button offers
        // recording a reference instead.
        assertTrue(TestAudio.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE) != null
                && "🎧 改用录参考".contentEquals(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText())));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work the click posted, so the activity start is recorded before it
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(AudioReferenceActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** A two-page PDF is recognized page by page, the second after the first is done. */
    @Test
    public void aPdfIsRecognizedPageByPage() throws Exception {
        TestAccount.INSTANCE.logIn(app, "student");
        // Decodes page()'s PNG into the bitmap that both rendered PDF pages stretch.
        byte[] png = java.nio.file.Files.readAllBytes(new File(page().getPath()).toPath());
        TwoPagePdf.image = android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length);
        File pdf = new File(app.getCacheDir(), "book.pdf");
        // Only a header line is written, since the shadowed renderer never reads the file.
        java.nio.file.Files.write(pdf.toPath(), "%PDF-1.4\n".getBytes());
        PhotoOcrActivity a = Robolectric.buildActivity(PhotoOcrActivity.class).setup().get();
        find(root(a), "📄 导入扫描件").performClick();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        assertTrue(TestAudio.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "这份 PDF 有 2 页") != null));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each PDF page goes through its own adjust dialog.
        confirmAdjust();
        // The offer to continue with page 2 is only expected once page 1 has finished.
        assertTrue(TestAudio.waitFor(() -> find(root(a), "✅ 识别完成") != null && ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("接着第 2 页")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        confirmAdjust();
        // the second page is the same image, so the stand-in answers it from its page cache
        assertTrue(TestAudio.waitFor(() -> find(root(a), "✅ 识别完成") != null
                && ((android.widget.TextView) find(root(a), "✅ 识别完成")).getText().toString().contains(com.alsanex.photo.PhotoOcrCopy.FROM_CACHE_SERVER)));
    }

    @Test
    public void withoutLoginThePickerAsksToLogIn() {
        PhotoOcrActivity a = Robolectric.buildActivity(PhotoOcrActivity.class).setup().get();
        find(root(a), "🖼 从相册选图").performClick();
        // Read without polling: the login prompt must already be showing when the click returns.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // Looks the field up on the object's runtime class only, so a field declared in a superclass
    // throws NoSuchFieldException.
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
