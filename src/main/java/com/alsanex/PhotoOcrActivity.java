/*
 * Turns a live capture, camera photo, gallery image, scan or PDF page of sheet music into a
 * recognized score. Every source ends in showScanAdjust; the confirmed bitmap is preprocessed on a
 * worker thread, then upload hands the JPEG to PhotoOcrUploader. Results come through Uploads or a
 * shared-library fetch and meet in showResult, which parses the MusicXML, passes the reference
 * notes to PhotoScoreHandoff and offers confirm, next-page or fallback dialogs. PDF progress lives
 * in pdfUri, pdfPage, pdfPages and allPages, and a meter picked in the adjust dialog overrides the
 * parsed one until the next live capture.
 */
package com.alsanex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alsanex.photo.PhotoOcrApi;
import com.alsanex.photo.PhotoOcrCopy;
import com.alsanex.photo.PhotoLiveViewfinder;
import com.alsanex.photo.PhotoOcrUploader;
import com.alsanex.photo.PhotoPreprocess;
import com.alsanex.photo.PhotoPublishActivity;
import com.alsanex.photo.PhotoScanAdjustDialog;
import com.alsanex.photo.PhotoScanImport;
import com.alsanex.photo.PhotoScoreHandoff;
import com.alsanex.photo.PhotoVerdict;
import com.alsanex.v2.engine.ComparisonEngine;
import com.alsanex.v2.model.MusicXmlParser;
import com.alsanex.v2.model.Score;
import com.alsanex.v2.model.ScoreRefBuilder;

import java.io.File;
import java.util.List;

/**
 * 拍照识谱：拍照（系统相机）、相册选图或导入扫描件/PDF → 裁切校正（PhotoScanAdjustDialog）→ 预处理
 * （PhotoPreprocess）→ 后台识别（PhotoOcrUploader，离开本页时发通知）→ 结果交给 PhotoScoreHandoff，
 * 可发布到共享曲库（PhotoPublishActivity）。没登录先请登录；额度不足或功能关闭时给出录参考、手动点谱
 * 和共享曲库几条路。多页 PDF 逐页识别。
 */
public class PhotoOcrActivity extends AppCompatActivity {

    /**
     * Request codes that onActivityResult uses to tell camera, gallery and scan results apart;
     * only the scan code turns on PDF inspection.
     */
    private static final int REQ_GALLERY = 7101, REQ_CAMERA = 7102, REQ_SCAN = 7103;

    private TextView statusView, quotaView, techView;
    private LinearLayout loginRow;
    private Button btnRetry, btnPublish;
    private String title = "拍照识谱";
    /**
     * The last uploaded JPEG and its image fingerprint, kept so the retry button can resend them.
     */
    private byte[] lastJpeg;
    private String lastImgFp = "";
    /**
     * Target file for the system camera; the camera result is read from this file, not from the
     * returned data.
     */
    private File cameraFile;
    /**
     * Non-null while a PDF is being worked through; cancel and stop clear it, and showResult reads
     * it to decide whether to offer the next page.
     */
    private Uri pdfUri;
    /**
     * pdfPage is zero-based, and pdfPages is the total reported when the PDF was inspected.
     */
    private int pdfPage, pdfPages;
    private boolean allPages;
    private PhotoLiveViewfinder viewfinder;
    private String liveCaptureNote = "";
    /**
     * Meter picked in the adjust dialog; 0 beats means no pick, so the parsed score's meter is
     * used.
     */
    private int userBeats, userUnit;
    private static final int REQ_CAMERA_PERM = 7104;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An optional title from the intent replaces the default; it is sent with each upload and
        // with the handoff.
        String t = getIntent().getStringExtra(PhotoOcrCopy.INTENT_EXTRA_ASSIGN_TITLE);
        if (t != null && !t.isEmpty()) title = t;
        ScrollView scroll = new ScrollView(this);
        LinearLayout root = Page.column(this);
        scroll.addView(root);
        Page.button(root, "返回", new PhotoOcrClickListener(this, 5));
        Page.label(root, "📷 拍照识谱", 22);
        Page.label(root, PhotoOcrCopy.OCR_INTRO, 13);
        loginRow = new LinearLayout(this);
        Page.label(loginRow, "登录后才能识别", 14);
        Page.button(loginRow, "去登录", new PhotoOcrClickListener(this, 0));
        root.addView(loginRow);
        quotaView = Page.label(root, "", 14);
        viewfinder = new PhotoLiveViewfinder(this);
        // The preview height is 260 dp converted to px, and a width of -1 is MATCH_PARENT.
        root.addView(viewfinder, new LinearLayout.LayoutParams(-1, (int) (260 * getResources().getDisplayMetrics().density)));
        Page.button(root, "📸 拍照", new PhotoOcrClickListener2(this, 0));
        Page.button(root, "🖼 从相册选图", new PhotoOcrClickListener(this, 2));
        Page.button(root, "📄 导入扫描件 / PDF", new PhotoOcrClickListener2(this, 1));
        Page.button(root, "🔗 从共享曲库获取", new PhotoOcrClickListener(this, 3));
        statusView = Page.label(root, "", 15);
        btnRetry = Page.button(root, "🔁 重新上传", new PhotoOcrClickListener2(this, 2));
        btnPublish = Page.button(root, "☁️ 发布到共享曲库", new PhotoOcrClickListener2(this, 3));
        Page.button(root, "🔍 重查这一页", new PhotoOcrClickListener(this, 4));
        Page.button(root, "技术信息", new PhotoOcrClickListener(this, 1));
        techView = Page.label(root, "", 12);
        techView.setVisibility(View.GONE);
        // Retry stays hidden and publish disabled until a retryable failure or a successful result
        // arrives.
        btnRetry.setVisibility(View.GONE);
        btnPublish.setEnabled(false);
        setContentView(scroll);
        ThemeBar.apply(this);
        // The uploader gets the application context, which outlives this activity.
        PhotoOcrUploader.attachContext(getApplicationContext());
        // When the from_notification extra is true, the status starts with the leave-page hint.
        if (getIntent().getBooleanExtra("from_notification", false)) statusView.setText(PhotoOcrCopy.OCR_LEAVE_HINT);
        // The live preview starts only with camera permission; otherwise a hint is shown,
        // permission is requested, and onRequestPermissionsResult starts the preview if it is
        // granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) startLive();
        else {
            statusView.setText(PhotoOcrCopy.LIVE_NO_PERMISSION);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERM);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, since only the camera permission is requested.
        if (requestCode == REQ_CAMERA_PERM && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) startLive();
    }

    /** 实时取景：线距、谱行数和远近提示画在取景框上 */
    private void startLive() {
        viewfinder.start(this, new Live());
    }

    @Override
    protected void onDestroy() {
        viewfinder.stop();
        super.onDestroy();
    }

    /**
     * Static accessors that let CaptureCallback, which keeps the activity in a field, read and
     * change the activity's private state.
     */
    static TextView access$getStatusView$p(PhotoOcrActivity a) {
        return a.statusView;
    }

    static PhotoLiveViewfinder access$getViewfinder$p(PhotoOcrActivity a) {
        return a.viewfinder;
    }

    static String access$getLiveCaptureNote$p(PhotoOcrActivity a) {
        return a.liveCaptureNote;
    }

    static void access$setLiveCaptureNote$p(PhotoOcrActivity a, String note) {
        a.liveCaptureNote = note;
    }

    /** 新的一张：上一张手选的拍号不再沿用 */
    static void access$resetUserMeter(PhotoOcrActivity a) {
        // Zero clears the user's pick, so showResult falls back to the parsed score's meter.
        a.userBeats = 0;
        a.userUnit = 0;
    }

    static void access$showScanAdjust(PhotoOcrActivity a, Bitmap bitmap) {
        a.showScanAdjust(bitmap);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login and quota are checked again on every resume, e.g. after returning from the login
        // screen.
        boolean in = UserManager.getInstance(this).isLoggedIn();
        loginRow.setVisibility(in ? View.GONE : View.VISIBLE);
        if (in) PhotoOcrApi.getQuota(this, new Quota());
        // The uploader gets this page's listener and visibility only between onResume and onPause,
        // and onPause clears both.
        PhotoOcrUploader.setPageVisible(true);
        PhotoOcrUploader.setListener(listener);
    }

    @Override
    protected void onPause() {
        PhotoOcrUploader.setPageVisible(false);
        PhotoOcrUploader.setListener(null);
        super.onPause();
    }

    // ---- 入口按钮 ----

    public static void onBackClicked(PhotoOcrActivity a, View v) {
        a.finish();
    }

    public static void onLoginPromptClicked(PhotoOcrActivity a, View v) {
        a.startActivity(new Intent(a, LoginActivity.class));
    }

    public static void onTechToggleClicked(PhotoOcrActivity a, View v) {
        a.techView.setVisibility(a.techView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /** 识别要登录；没登录时弹登录提示，返回 false */
    private boolean loggedIn() {
        // Returns true at once when logged in; otherwise it shows the dialog and returns false
        // without waiting for a choice, so callers simply stop.
        if (UserManager.getInstance(this).isLoggedIn()) return true;
        new AlertDialog.Builder(this).setTitle("需要登录").setMessage("拍照识谱要登录后使用（识别额度记在账号上）")
                .setPositiveButton("去登录", new PhotoOcrDialogClickListener(this, 1))
                .setNeutralButton("手动点谱", new PhotoOcrDialogListener(this, 1))
                .setNegativeButton("取消", new PhotoOcrDialogListener(this, 2)).show();
        return false;
    }

    public static void onLoginConfirmed(PhotoOcrActivity a, DialogInterface d, int which) {
        a.startActivity(new Intent(a, LoginActivity.class));
    }

    public static void onLoginDismissed(PhotoOcrActivity a, DialogInterface d, int which) {
        a.statusView.setText("未登录，暂不能识别");
    }

    /** 没有实时取景时用系统相机拍，照片写到 FileProvider 下的文件 */
    public static void onTakePhotoClicked(PhotoOcrActivity a, View v) {
        if (!a.loggedIn()) return;
        // A running live viewfinder takes the shot itself; the system camera is used only when it
        // is not running.
        if (a.viewfinder.isRunning()) {
            a.statusView.setText("抓拍中…");
            a.viewfinder.capture(a, new PhotoOcrActivity.CaptureCallback(a));
            return;
        }
        // The same cache file name is reused, so each camera shot overwrites the previous one.
        a.cameraFile = new File(a.getCacheDir(), "ocr_camera.jpg");
        Uri out = FileProvider.getUriForFile(a, "com.alsanex.fileprovider", a.cameraFile);
        // The write grant lets the camera app store the photo at the FileProvider Uri.
        a.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, out)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQ_CAMERA);
    }

    public static void onGalleryClicked(PhotoOcrActivity a, View v) {
        if (!a.loggedIn()) return;
        a.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"), REQ_GALLERY);
    }

    public static void onScanDocClicked(PhotoOcrActivity a, View v) {
        if (!a.loggedIn()) return;
        a.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"application/pdf", "image/*"}), REQ_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped for every request code.
        if (resultCode != RESULT_OK) return;
        // The camera path uses the known output file, so it does not need a data Uri; every other
        // result does.
        if (requestCode == REQ_CAMERA && cameraFile != null) onImageResult(this, Uri.fromFile(cameraFile), false);
        else if (data != null && data.getData() != null) onImageResult(this, data.getData(), requestCode == REQ_SCAN);
    }

    /** 选到的图或文件：后台解码（扫描件看是不是多页 PDF） */
    public static void onImageResult(PhotoOcrActivity a, Uri uri, boolean scan) {
        a.statusView.setText("读取中…");
        new Thread(new PhotoCallbackRunnable(a, uri, scan, 0)).start();
    }

    public static void processUriInBackground(PhotoOcrActivity a, Uri uri, boolean scan) {
        // Only scans are inspected; for a gallery or camera image plan stays null and the image is
        // loaded directly.
        PhotoScanImport.Plan plan = scan ? PhotoScanImport.inspect(a, uri) : null;
        if (plan != null && !plan.ok) {
            a.runOnUiThread(() -> showScanError(a, plan.error));
            // A failed inspection shows the error and goes no further.
            return;
        }
        // A PDF stops here: its state is set on the UI thread, a single page loads at once, and
        // for several pages a dialog first asks whether to do all of them.
        if (plan != null && plan.isPdf) {
            a.runOnUiThread(() -> {
                a.pdfUri = uri;
                a.pdfPages = plan.pageCount;
                // A new PDF always starts from index 0.
                a.pdfPage = 0;
                if (plan.pageCount <= 1) a.loadPdfPage();
                else new AlertDialog.Builder(a).setTitle("这份 PDF 有 " + plan.pageCount + " 页")
                        .setPositiveButton("逐页全部识别", new PhotoOcrDialogListener(a, 3))
                        .setNeutralButton("只识别第 1 页", new PhotoOcrDialogClickListener(a, 3))
                        .setNegativeButton("取消", new PhotoOcrDialogClickListener(a, 4)).show();
            });
            return;
        }
        // Runs on the background thread; only the result handling is posted to the UI thread.
        PhotoScanImport.Loaded img = PhotoScanImport.loadImage(a, uri);
        a.runOnUiThread(() -> {
            if (!img.ok) showScanError(a, img.error);
            else a.showScanAdjust(img.bitmap);
        });
    }

    public static void onMultiPageAllPages(PhotoOcrActivity a, DialogInterface d, int which) {
        // All-pages mode makes showResult offer each following page.
        a.allPages = true;
        a.loadPdfPage();
    }

    public static void onMultiPageFirstOnly(PhotoOcrActivity a, DialogInterface d, int which) {
        a.allPages = false;
        a.loadPdfPage();
    }

    public static void onMultiPageCancelled(PhotoOcrActivity a, DialogInterface d, int which) {
        // Clearing pdfUri ends PDF mode, so later results no longer offer more pages.
        a.pdfUri = null;
        a.statusView.setText("已取消");
    }

    /** 一页识别完，问要不要接着下一页 */
    public static void onContinueNextPage(PhotoOcrActivity a, int nextPage, DialogInterface d, int which) {
        a.pdfPage = nextPage;
        a.loadPdfPage();
    }

    public static void onMultiPageStop(PhotoOcrActivity a, DialogInterface d, int which) {
        a.pdfUri = null;
        // pdfPage is still the last page reached, shown one-based.
        a.statusView.append("\n已停在第 " + (a.pdfPage + 1) + " 页");
    }

    private void loadPdfPage() {
        // Copies the fields so the worker thread uses this call's values even if they change
        // before it runs.
        Uri uri = pdfUri;
        int page = pdfPage;
        // Shown one-based, e.g. pdfPage 1 of 3 reads 渲染第 2/3 页.
        statusView.setText("渲染第 " + (page + 1) + "/" + pdfPages + " 页…");
        new Thread(() -> {
            PhotoScanImport.Loaded p = PhotoScanImport.renderPdfPage(this, uri, page);
            runOnUiThread(() -> {
                if (!p.ok) showScanError(this, p.error);
                else showScanAdjust(p.bitmap);
            });
        }).start();
    }

    public static void showScanError(PhotoOcrActivity a, String error) {
        a.statusView.setText("⚠️ " + error);
    }

    /** 裁切、校正、拍号；确认后预处理 */
    private void showScanAdjust(Bitmap bitmap) {
        // Every image source ends here; Adjust carries the user's choice onward.
        new PhotoScanAdjustDialog(this, bitmap).showFor(new Adjust());
    }

    public static void processBitmapAsync(PhotoOcrActivity a, Bitmap bitmap) {
        a.statusView.setText("预处理中…");
        new Thread(() -> {
            PhotoPreprocess.Result r = PhotoScanImport.processScanBitmap(bitmap, "photo");
            a.runOnUiThread(() -> afterPreprocessAsync(a, r));
        }).start();
    }

    public static void afterPreprocessAsync(PhotoOcrActivity a, PhotoPreprocess.Result r) {
        // A result that arrives after the page began finishing is dropped.
        if (!a.isFinishing()) onPreprocessDone(a, r);
    }

    /** 预处理完：离得太远先提醒，否则上传 */
    public static void onPreprocessDone(PhotoOcrActivity a, PhotoPreprocess.Result r) {
        // The step log goes to the tech panel even when preprocessing failed.
        a.techView.setText(r.steps);
        if (!r.ok) {
            showScanError(a, r.error);
            return;
        }
        // A shot flagged too far is not uploaded unless the user picks 仍然上传.
        if (r.tooFar) {
            new AlertDialog.Builder(a).setTitle(PhotoOcrCopy.TOO_FAR_HINT)
                    .setMessage(PhotoOcrCopy.FAR_BEFORE_UPLOAD + r.estInterlinePx + PhotoOcrCopy.FAR_BEFORE_UPLOAD_TAIL)
                    .setPositiveButton("重拍", new PhotoOcrDialogClickListener(a, 2))
                    .setNegativeButton("仍然上传", (d, w) -> onUploadAnywayClicked(a, r, d, w)).show();
            return;
        }
        a.upload(r.jpeg, r.imgFp);
    }

    public static void onRetakeCloserHint(PhotoOcrActivity a, DialogInterface d, int which) {
        a.statusView.setText(PhotoOcrCopy.RETAKE_HINT_TOO_LITTLE);
    }

    public static void onUploadAnywayClicked(PhotoOcrActivity a, PhotoPreprocess.Result r, DialogInterface d, int which) {
        a.upload(r.jpeg, r.imgFp);
    }

    public static void onRetryUploadClicked(PhotoOcrActivity a, View v) {
        // Does nothing before the first upload, because lastJpeg is still null.
        if (a.lastJpeg != null) a.upload(a.lastJpeg, a.lastImgFp);
    }

    private void upload(byte[] jpeg, String imgFp) {
        // The bytes are stored before starting, so a failed upload can be retried with the same
        // data.
        lastJpeg = jpeg;
        lastImgFp = imgFp;
        btnRetry.setVisibility(View.GONE);
        // start returns false while an earlier page is still in progress; the bytes are still
        // kept, so retry can resend them.
        if (!PhotoOcrUploader.start(getApplicationContext(), jpeg, imgFp, "", title)) {
            statusView.setText("上一页还在识别，稍等");
            return;
        }
        statusView.setText("上传中…（" + PhotoOcrCopy.OCR_LEAVE_HINT + "）");
    }

    // ---- 识别结果 ----

    private final PhotoOcrUploader.Listener listener = new Uploads();

    /** 识别结果交给 PhotoScoreHandoff；可疑页先请核对小节数，没认出的给三条出路 */
    private void showResult(PhotoOcrApi.RecognizeResult r) {
        PhotoVerdict.Info info = r.verdictInfo;
        // A failed verdict or empty MusicXML goes to the fallback dialog, and nothing is handed
        // off.
        if ("failed".equals(info.verdict) || r.musicxml.isEmpty()) {
            statusView.setText(PhotoVerdict.failedMain() + "：" + PhotoVerdict.failedSub(info));
            new AlertDialog.Builder(this).setTitle(PhotoOcrCopy.EXIT_TITLE)
                    .setPositiveButton(PhotoOcrCopy.EXIT_RETAKE, new PhotoOcrDialogClickListener(this, 5))
                    .setNeutralButton(PhotoOcrCopy.EXIT_MANUAL_V2, new PhotoOcrDialogListener(this, 6))
                    .setNegativeButton("🎧 录参考", new PhotoOcrDialogClickListener(this, 0)).show();
            return;
        }
        // measures starts from the verdict; a negative value means unknown and is replaced below
        // by the bar count of the first staff.
        int notes = 0, measures = info.measures;
        try {
            Score score = new MusicXmlParser().parse(r.musicxml);
            List<ComparisonEngine.ReferenceNote> refs = ScoreRefBuilder.fromScore(score);
            // Counts pitched notes only and skips rests.
            for (ComparisonEngine.ReferenceNote n : refs) if (!n.isRest) notes++;
            if (measures < 0 && !score.staves.isEmpty()) measures = score.staves.get(0).measures.size();
            // Fallbacks: tempo 80 when the tempo is not positive; the meter comes from the user
            // pick, else the score, else 4. The unit follows the same source as the beats, so a
            // user pick of 6 with unit 8 gives 6/8 even if the score says 4/4.
            PhotoScoreHandoff.putExMeter(refs, score.bpm > 0 ? score.bpm : 80,
                    userBeats > 0 ? userBeats : score.beatsPerMeasure > 0 ? score.beatsPerMeasure : 4,
                    userBeats > 0 ? userUnit : score.beatUnit > 0 ? score.beatUnit : 4, score.fifths, title, r.pageFp, r.musicxml, r.suspectMeasures, r.qualityJson,
                    r.fromCache, "teacher".equals(UserManager.getInstance(this).getRole()), info.verdict, "", measures);
        } catch (Exception e) {
            // Any exception from parsing or handoff shows its message and skips enabling publish.
            statusView.setText("❌ 谱面读不了：" + e.getMessage());
            return;
        }
        // e.g. 42 notes and 8 bars read ✅ 识别完成：42 个音，8 小节, plus the cache line when fromCache is
        // set.
        statusView.setText("✅ 识别完成：" + notes + " 个音，" + measures + " 小节" + (r.fromCache ? "\n" + PhotoOcrCopy.FROM_CACHE_SERVER : ""));
        techView.setText(PhotoVerdict.techDetail(info));
        btnPublish.setEnabled(true);
        // A suspect page asks the user to confirm the bar count; the next-page offer appears only
        // when the verdict is not suspect.
        if ("suspect".equals(info.verdict)) {
            new AlertDialog.Builder(this).setTitle(PhotoVerdict.suspectMain(info, pdfUri != null)).setMessage(PhotoOcrCopy.CONFIRM_ASK)
                    .setPositiveButton(PhotoOcrCopy.CONFIRM_YES, new PhotoOcrDialogListener(this, 0))
                    .setNegativeButton(PhotoOcrCopy.CONFIRM_NO, (d, w) -> onSuspectRetry(this, info, d, w)).show();
        } else if (pdfUri != null && allPages && pdfPage + 1 < pdfPages) {
            // Offered only in all-pages mode while pages remain, e.g. after page index 1 of 3 the
            // button reads 接着第 3 页.
            new AlertDialog.Builder(this).setTitle("第 " + (pdfPage + 1) + " 页完成")
                    .setPositiveButton("接着第 " + (pdfPage + 2) + " 页", (d, w) -> onContinueNextPage(this, pdfPage + 1, d, w))
                    .setNegativeButton("先到这里", new PhotoOcrDialogListener(this, 5)).show();
        }
    }

    public static void onSuspectConfirmed(PhotoOcrActivity a, DialogInterface d, int which) {
        PhotoScoreHandoff.markSuspectConfirmed();
        a.statusView.append("\n小节数已核对");
    }

    public static void onSuspectRetry(PhotoOcrActivity a, PhotoVerdict.Info info, DialogInterface d, int which) {
        // Publish is turned off again when the user says the bar count is wrong.
        a.btnPublish.setEnabled(false);
        a.statusView.setText(PhotoVerdict.retakeHint(info));
    }

    public static void onThreeExitsRetake(PhotoOcrActivity a, DialogInterface d, int which) {
        a.statusView.setText(PhotoOcrCopy.RETAKE_HOW);
    }

    /** 手动补：去曲库的校对（点谱）页 */
    public static void onThreeExitsFixLastMeasure(PhotoOcrActivity a, DialogInterface d, int which) {
        onManualScoreClicked(a, d, which);
    }

    /**
     * Both the manual-score exit and the fix-last-measure exit open the score library page.
     */
    public static void onManualScoreClicked(PhotoOcrActivity a, DialogInterface d, int which) {
        a.startActivity(new Intent(a, ScoreLibraryActivity.class));
    }

    public static void onAudioRefFallbackClicked(PhotoOcrActivity a, DialogInterface d, int which) {
        a.startActivity(new Intent(a, AudioReferenceActivity.class));
    }

    public static void onQuotaAudioRefClicked(PhotoOcrActivity a, DialogInterface d, int which) {
        onAudioRefFallbackClicked(a, d, which);
    }

    public static void onFeatureDisabledShared(PhotoOcrActivity a, DialogInterface d, int which) {
        onSharedLibraryClicked(a, null);
    }

    // ---- 共享曲库、重查、发布 ----

    /** 按页指纹从共享曲库取（不扣额度）；指纹是上次识别的，或手填 */
    public static void onSharedLibraryClicked(PhotoOcrActivity a, View v) {
        android.widget.EditText fp = new android.widget.EditText(a);
        fp.setHint("页指纹 page_fp");
        // Prefilled with the last page fingerprint from the handoff, and the user may edit it.
        fp.setText(PhotoScoreHandoff.getPageFp());
        new AlertDialog.Builder(a).setTitle("🔗 从共享曲库获取").setView(fp)
                .setPositiveButton("获取", (d, w) -> a.fetchPage(fp.getText().toString().trim())).setNegativeButton("取消", null).show();
    }

    public static void onRecheckClicked(PhotoOcrActivity a, View v) {
        String fp = PhotoScoreHandoff.getPageFp();
        // There is nothing to recheck before a page has been recognized or fetched.
        if (fp == null || fp.isEmpty()) a.statusView.setText("还没有识别过的页");
        else a.fetchPage(fp);
    }

    private void fetchPage(String pageFp) {
        // An empty fingerprint, e.g. a cleared input box, is ignored and no request is sent.
        if (pageFp.isEmpty()) return;
        // Fetching does not touch lastJpeg, so retry still resends the last uploaded photo.
        PhotoOcrApi.getPage(this, pageFp, new SharedPage(pageFp));
    }

    public static void onPublishClicked(PhotoOcrActivity a, View v) {
        // The button is enabled only after showResult succeeds, and onSuspectRetry turns it off
        // again.
        a.startActivity(new Intent(a, PhotoPublishActivity.class));
    }

    /** 识别额度一行 */
    private final class Quota implements PhotoOcrApi.QuotaCb {
        @Override
        public void ok(int freeLeft, int paidLeft) {
            // e.g. 2 free and 5 paid left reads 识别额度：免费剩 2 次，付费剩 5 次.
            quotaView.setText("识别额度：免费剩 " + freeLeft + " 次，付费剩 " + paidLeft + " 次");
        }

        @Override
        public void fail(String message, boolean retryable) {
            quotaView.setText(message);
        }
    }

    /** 裁切校正框的结果 */
    private final class Adjust implements PhotoScanAdjustDialog.Callback {
        @Override
        public void onConfirm(Bitmap b, String note) {
            processBitmapAsync(PhotoOcrActivity.this, b);
        }

        /**
         * With a meter hint, a unit code of 0 or less defaults to 4, e.g. beats 3 with unit 0
         * becomes 3/4; without a hint, an earlier pick stays.
         */
        @Override
        public void onConfirm(Bitmap b, String note, int beatsHint, int unitCode) {
            if (beatsHint > 0) {
                userBeats = beatsHint;
                userUnit = unitCode > 0 ? unitCode : 4;
            }
            processBitmapAsync(PhotoOcrActivity.this, b);
        }

        /**
         * When adjusting fails, the reason is shown and the uncropped original still goes through
         * preprocessing.
         */
        @Override
        public void onFallback(Bitmap original, String reason) {
            statusView.setText(reason);
            processBitmapAsync(PhotoOcrActivity.this, original);
        }

        @Override
        public void onRetake() {
            statusView.setText(PhotoOcrCopy.RETAKE_HOW);
        }
    }

    /** 后台识别的进度和结果（本页可见时） */
    private final class Uploads implements PhotoOcrUploader.Listener {
        @Override
        public void onProgress(int pct, String stage) {
            // Every callback here wraps its view updates in runOnUiThread, so the uploader may
            // call them from any thread.
            runOnUiThread(() -> statusView.setText("识别中 " + pct + "% " + stage));
        }

        @Override
        public void onSuccess(PhotoOcrApi.RecognizeResult result) {
            runOnUiThread(() -> {
                PhotoOcrUploader.consumeResult();
                showResult(result);
            });
        }

        @Override
        public void onFailure(String msg, boolean retryable) {
            runOnUiThread(() -> {
                statusView.setText("❌ " + msg);
                // Retry is shown only for retryable failures, and it resends lastJpeg.
                btnRetry.setVisibility(retryable ? View.VISIBLE : View.GONE);
            });
        }

        @Override
        public void onQuotaInsufficient(int freeLeft, int paidLeft, String msg) {
            runOnUiThread(() -> new AlertDialog.Builder(PhotoOcrActivity.this).setTitle("识别额度不足")
                    .setMessage(msg + PhotoOcrCopy.QUOTA_INSUFFICIENT_ACTION)
                    .setPositiveButton("🎧 改用录参考", new PhotoOcrDialogListener(PhotoOcrActivity.this, 4))
                    .setNegativeButton("知道了", null).show());
        }

        @Override
        public void onFeatureDisabled(String msg) {
            runOnUiThread(() -> new AlertDialog.Builder(PhotoOcrActivity.this).setMessage(msg)
                    .setPositiveButton("🔗 从共享曲库获取", new PhotoOcrDialogListener(PhotoOcrActivity.this, 7))
                    .setNegativeButton("🎧 录参考", new PhotoOcrDialogClickListener(PhotoOcrActivity.this, 0)).show());
        }
    }

    /** 共享曲库按页指纹取 */
    private final class SharedPage implements PhotoOcrApi.PageCb {
        private final String fp;

        SharedPage(String fp) {
        this.fp = fp;
        }

        @Override
        public void ok(PhotoOcrApi.PageResult page) {
            // A shared page becomes a RecognizeResult with only the MusicXML, fingerprint and
            // fromCache set, then takes the same path as a fresh recognition.
            PhotoOcrApi.RecognizeResult r = new PhotoOcrApi.RecognizeResult();
            r.musicxml = page.musicxml;
            r.pageFp = page.pageFp;
            r.fromCache = true;
            showResult(r);
            // Appended after showResult, so the cache note follows its status text.
            statusView.append("\n" + PhotoOcrCopy.FROM_CACHE_HIT);
        }

        @Override
        public void miss() {
            statusView.setText("共享曲库里还没有这一页");
        }

        @Override
        public void fail(String message) {
            statusView.setText("❌ " + message);
        }
    }

    /** 实时取景的回调 */
    private final class Live implements PhotoLiveViewfinder.Listener {
        @Override
        public void onMetrics(int interlinePx, int bandCount, boolean tooFar) {
            // A too-far frame wins over the spacing hint; an interline of 0 or less clears the
            // hint, and e.g. 14 gives the prefix plus "14px".
            viewfinder.setBands(bandCount);
            viewfinder.setLiveHint(tooFar ? PhotoOcrCopy.TOO_FAR_HINT : interlinePx > 0 ? PhotoOcrCopy.LIVE_METRICS_PREFIX + interlinePx + "px" : "");
        }

        @Override
        public void onError(String msg) {
            statusView.setText("📷 " + msg + "（可改用「🖼 从相册选图」）");
        }

        @Override
        public void onReady() {
            statusView.setText(PhotoOcrCopy.LIVE_READY);
        }
    }

    /** Capture callbacks from the live viewfinder, handled on the UI thread. */
    static class CaptureCallback implements PhotoLiveViewfinder.CaptureCb {
        /**
         * Activity whose views these callbacks update.
         */
        final PhotoOcrActivity this$0;

        @Override // com.alsanex.photo.PhotoLiveViewfinder.CaptureCb
        public void onError(final String msg) {
            // The callback may arrive on another thread, so the view update is posted to the UI
            // thread.
            this.this$0.runOnUiThread(new Runnable() {
                public void run() {
                    PhotoOcrActivity.access$getStatusView$p(CaptureCallback.this.this$0).setText("⚠️ 抓拍失败：" + msg + "（可改用「🖼 从相册选图」）");
                }
            });
        }

        @Override // com.alsanex.photo.PhotoLiveViewfinder.CaptureCb
        public void onJpeg(final android.graphics.Bitmap bitmap) {
            // Once the activity is closing, the capture is dropped without touching its views.
            if (this.this$0.isFinishing()) {
                return;
            }
            this.this$0.runOnUiThread(new Runnable() {
                public void run() {
                    // A null bitmap means the capture failed, so there is no scan step.
                    if (bitmap == null) {
                        PhotoOcrActivity.access$getStatusView$p(CaptureCallback.this.this$0).setText("⚠️ 抓拍失败，请重试");
                        return;
                    }
                    // The note is "" when there is no viewfinder, else "<viewport state> · <last
                    // crop>". It is stored before the log line below reads it back.
                    PhotoOcrActivity.access$setLiveCaptureNote$p(CaptureCallback.this.this$0, PhotoOcrActivity.access$getViewfinder$p(CaptureCallback.this.this$0) == null ? "" : PhotoOcrActivity.access$getViewfinder$p(CaptureCallback.this.this$0).getViewPortStateText() + " · " + PhotoOcrActivity.access$getViewfinder$p(CaptureCallback.this.this$0).getLastCropText());
                    PhotoOcrActivity.access$resetUserMeter(CaptureCallback.this.this$0);
                    // Adds the bitmap size, e.g. "… · 抓拍位图 1080×1440".
                    RunLog.get().chain("D", "拍照识谱-取景一致", PhotoOcrActivity.access$getLiveCaptureNote$p(CaptureCallback.this.this$0) + " · 抓拍位图 " + bitmap.getWidth() + "×" + bitmap.getHeight());
                    // Hands the capture to the same crop dialog that the gallery and PDF paths
                    // use.
                    PhotoOcrActivity.access$showScanAdjust(CaptureCallback.this.this$0, bitmap);
                }
            });
        }

        public CaptureCallback(PhotoOcrActivity this$0) {
            this.this$0 = this$0;
        }
    }
}
