/*
 * Shows a CameraX back-camera preview, samples luminance frames for staff-line measurement, and
 * takes full-resolution stills cropped to what the user saw. The container size drives the flow.
 * onSizeChanged places the preview through applyPreviewFrame, the preview's layout change
 * schedules a debounced rebind, and rebindTask calls bind, which rebuilds the preview, analysis
 * and capture use cases and binds them with or without a ViewPort. start must run first because it
 * stores the owner and obtains the provider. stop clears the binding state so that a later start
 * binds from scratch. Main-thread state is shared with the analysis executor and the capture
 * callback through the volatile running and capturing flags.
 */
package com.alsanex.photo;


import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.widget.FrameLayout;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;


/**
 * PhotoLiveViewfinder：CameraX 取景控件。
 *
 * 预览之外，约每 220ms 抽一帧亮度交给 PhotoStaffMetrics 做五线谱分析，
 * 结果通过 Listener 回调给页面；绘制交给 PhotoViewfinderOverlay；另提供高清抓拍。
 */
public class PhotoLiveViewfinder extends FrameLayout {

  /** 分析节流：每 220ms 最多处理一帧。 */
  private static final long ANALYZE_INTERVAL_MS = 220;
  /**
   * This is only the resolution requested from ImageAnalysis. analyze reads the real frame size
   * from each ImageProxy.
   */
  private static final int ANALYSIS_W = 1280;
  private static final int ANALYSIS_H = 960;
  /** 亮度缓冲复用，避免每帧分配。 */
  private int[] lumBuf;

  /**
   * onMetrics and onReady are always posted through the main handler. onError is posted the same
   * way, except when start fails synchronously, in which case it runs on the thread that called
   * start.
   */
  public interface Listener {
    /** 识别结果：线间距像素（-1=未锁定）、谱行数、是否构图过远。 */
    void onMetrics(int interlinePx, int bandCount, boolean tooFar);
    void onError(String msg);
    /** 首次绑定完成后回调一次，尺寸变化引起的重绑不再回调。 */
    void onReady();
  }

  // 单线程分析执行器。
  private final ExecutorService analysisExec = Executors.newSingleThreadExecutor();

  /**
   * Background threads post listener callbacks through this main-looper handler, and it also holds
   * the pending rebindTask, so rebinds always run on the main thread.
   */
  private final Handler main = new Handler(Looper.getMainLooper());

  private android.view.View.OnLayoutChangeListener layoutListener;

  private final PreviewView previewView;

  private final PhotoViewfinderOverlay overlay;

  private ProcessCameraProvider provider;

  private Listener listener;

  /**
   * Read and written only inside analyze, which runs on the single analysis thread.
   */
  private long lastAnalyzeAt = 0;

  private volatile boolean running = false;

  private boolean started = false;
  /** start() 记住生命周期归属，尺寸变化自重绑需要用到。 */
  private LifecycleOwner ownerRef = null;
  /** 上次绑定实际是否应用了 ViewPort（用于重绑判断 + 状态提示）。 */
  private boolean viewPortApplied = false;
  /** 上一次绑定时的预览尺寸（layout 抖动去重：尺寸没变不重绑）。 */
  private int boundW = 0;
  private int boundH = 0;
  /** ViewPort 获取/绑定失败次数，达到上限后不再为 ViewPort 重绑。 */
  private int vpRetries = 0;
  /** 正在抓拍中：期间推迟重绑，避免解绑/重绑打断本次拍摄回调。 */
  private volatile boolean capturing = false;
  /** 取景一致性状态：给日志/状态展示用的提示串。 */
  private String vfStateNote = "取景一致性：等待相机就绪";
  /**
   * The binding half of vfStateNote. updateFrameNote joins it with the preview-rect half.
   */
  private String bindNote = "等待相机就绪";
  /**
   * Holds left, top, right and bottom in container pixels, as returned by previewRectFor. It stays
   * null until the first onSizeChanged with a non-zero size.
   */
  private int[] previewRectCache = null;
  private String lastCropNote = "";

  private ImageCapture imageCapture;
  /** ViewPort 失败后最多再重绑几次，之后放弃 ViewPort。 */
  private static final int VP_MAX_RETRY = 3;
  /** 布局抖动期间反复推迟，尺寸稳定后再重绑一次。 */
  private static final long REBIND_DEBOUNCE_MS = 150;

  /**
   * Counts consecutive 200ms postponements while a capture is in flight, and is reset whenever a
   * rebind goes ahead.
   */
  private int rebindDeferrals = 0;

  /**
   * Runs on the main handler after the debounce. It checks, in order: whether the view is still
   * started, whether a capture is in flight, the current size, whether that size is unchanged, and
   * the ViewPort retry budget. Only then does it rebind.
   */
  private final Runnable rebindTask = new Runnable() {
    @Override public void run() {
      int w, h;
      // stop() 后的残留任务、或 Provider 未就绪：直接返回，不报错。
      if (!started || ownerRef == null || provider == null) return;
      // 抓拍中：推迟重绑直到拍完（最多顺延 25 次 × 200ms）。
      if (capturing) {
        // After 25 postponements (about 5s) the counter resets and this scheduled rebind is
        // dropped without binding.
        if (++rebindDeferrals > 25) { rebindDeferrals = 0; return; }
        main.postDelayed(this, 200);
        return;
      }
      rebindDeferrals = 0;
      w = previewView.getWidth(); h = previewView.getHeight();
      // The preview may not be laid out yet. A later layout change will schedule another attempt.
      if (w <= 0 || h <= 0) return;
      // 尺寸未变且 ViewPort 已应用 → 不重绑；上次是退化绑定时，尺寸没变也再试一次 ViewPort。
      if (w == boundW && h == boundH && viewPortApplied) return;
      // Once three attempts have ended without a ViewPort, a size change alone no longer triggers
      // a rebind while the current binding is the plain one.
      if (!viewPortApplied && vpRetries >= VP_MAX_RETRY) return;
      try { bind(ownerRef, false); }
      catch (Exception e) {
        running = false; String b = msg(e);
        main.post(new Runnable() { @Override public void run() { if (listener != null) listener.onError(b); } });
      }
    }
  };

  /** 预览尺寸变化时安排一次防抖重绑，让 ViewPort 跟上新的可见区域。 */
  {
    // The listener is assigned in an instance initializer, which runs before the constructor body,
    // so it is non-null when the constructor registers it on previewView.
    layoutListener = new android.view.View.OnLayoutChangeListener() {
      @Override public void onLayoutChange(android.view.View v,
          int l, int t, int r, int b, int ol, int ot, int or, int ob) {
        // These are previewView's own bounds. applyPreviewFrame resizing previewView is what
        // normally makes this fire.
        int w = r - l, h = b - t;
        if (w > 0 && h > 0 && started && ownerRef != null
            && (w != boundW || h != boundH)) {
          scheduleRebind(REBIND_DEBOUNCE_MS);
        }
      }
    };
  }

  public PhotoLiveViewfinder(Context ctx) {
    super(ctx);
    previewView = new PreviewView(ctx);
    previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
    // previewView 的实际位置与尺寸由 onSizeChanged → applyPreviewFrame 决定。
    setBackgroundColor(0xFF0B0B14);
    addView(previewView, new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // The listener must be registered before any size change, because the first layout of
    // previewView is what triggers the rebind that can pick up a ViewPort.
    previewView.addOnLayoutChangeListener(layoutListener);
    overlay = new PhotoViewfinderOverlay(ctx);
    addView(overlay, new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
  }

  /**
   * The listener and owner are stored before the provider future completes, so rebindTask and the
   * layout listener can use them later.
   */
  public void start(LifecycleOwner owner, Listener l) {
    this.listener = l;
    this.ownerRef = owner;
    this.started = true;
    try {
      ListenableFuture<ProcessCameraProvider> f = ProcessCameraProvider.getInstance(getContext());
      // The listener runs on the main executor, so bind and its field writes stay on the main
      // thread.
      f.addListener(new Runnable() {
        @Override public void run() {
          try {
            provider = f.get();
            // stop() 已在 Provider 就绪前调用：不再绑定、不回调 onReady。
            if (!started) return;
            // Provider 就绪后立即绑定，并通知 onReady。
            bind(owner, true);
          } catch (Exception e) {
            running = false;
            final String b = msg(e);
            main.post(new Runnable() { @Override public void run() { if (listener != null) listener.onError(b); } });
          }
        }
      }, ContextCompat.getMainExecutor(getContext()));
    } catch (Exception e) {
      running = false;
      // getInstance threw synchronously, so the error goes straight to the given listener on the
      // calling thread.
      if (l != null) l.onError(msg(e));
    }
  }

  /**
   * imageCapture is cleared before binding. If the final plain bind throws, it stays null and
   * isRunning reports false. notifyReady is true only on the bind that start triggers.
   */
  private void bind(LifecycleOwner owner, boolean notifyReady) {
    UseCases _u = newUseCases();
    ViewPort vp = safeViewPort();
    // Removes the previous set so the fresh use cases do not stack on top of the old ones.
    try { provider.unbindAll(); } catch (Exception e) { /* 解绑失败忽略 */ }
    imageCapture = null;
    // 有 ViewPort 时三个用例放进同一个 UseCaseGroup，共用同一可见区域；
    // 绑定失败则解绑、重建用例，退回普通绑定，抓拍由 cropToVisible 几何兜底裁剪。
    boolean bound = false;
    String note;
    if (vp != null) {
      try {
        UseCaseGroup group = new UseCaseGroup.Builder().addUseCase(_u.preview).addUseCase(_u.analysis)
            .addUseCase(_u.capture).setViewPort(vp).build();
        provider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, group);
        bound = true;
        vpRetries = 0;
        // For a 900×600 preview, round2(900/600) gives a ratio of 1.5. Math.max(1, …) avoids
        // dividing by zero when the height is 0.
        note = "ViewPort✓（抓拍=预览可见区域，" + previewView.getWidth() + "×"
            + previewView.getHeight() + " 比例 " + round2((double) previewView.getWidth()
            / Math.max(1, previewView.getHeight())) + "，裁剪由 CameraX 完成）";
      } catch (Exception boundE) {
        note = "ViewPort 绑定失败（" + msg(boundE) + "）⇒ 退回普通绑定 + 抓拍几何兜底裁剪";
        // A failed group bind counts toward VP_MAX_RETRY, the same as having no ViewPort at all.
        vpRetries++;
        try { provider.unbindAll(); } catch (Exception unbindE) { /* 解绑失败忽略 */ }
        // Fresh instances are used for the plain bind, so it starts from use cases the failed
        // group bind never touched.
        _u = newUseCases();
      }
    } else {
      // Each bind without a ViewPort uses up one retry. A successful ViewPort bind resets the
      // count to 0.
      vpRetries++;
      note = "暂无 ViewPort（控件未布局 / 无 Display / 取不到）⇒ 本次用抓拍几何兜底裁剪";
    }
    if (!bound) {
      // 无 ViewPort，或 ViewPort 绑定失败：三个用例直接绑定。
      // This bind is not wrapped. Its exception goes to the caller, which clears running and
      // reports onError on the main thread.
      provider.bindToLifecycle(owner, CameraSelector.DEFAULT_BACK_CAMERA, _u.preview, _u.analysis, _u.capture);
    }
    this.imageCapture = _u.capture;
    viewPortApplied = bound;
    // The recorded size is what the layout listener and rebindTask compare against to skip
    // redundant rebinds.
    boundW = previewView.getWidth();
    boundH = previewView.getHeight();
    running = true;
    bindNote = note;
    updateFrameNote();
    log("拍照识谱-取景一致", vfStateNote);
    if (notifyReady) {
      // 首次：通知页面取景已可拍
      main.post(new Runnable() { @Override public void run() { if (listener != null) listener.onReady(); } });
    }
  }

  /** 给日志/状态展示用的取景状态提示串 */
  public String getViewPortStateText() { return vfStateNote; }
  /** 最近一次抓拍的裁剪说明 */
  public String getLastCropText() { return lastCropNote; }

  /** 尺寸变化 → debounce 重绑（见 rebindTask）。 */
  private void scheduleRebind(long delayMs) {
    // Removing the queued task first means a burst of layout changes within 150ms keeps pushing
    // the rebind back, and only the last one runs.
    main.removeCallbacks(rebindTask);
    main.postDelayed(rebindTask, delayMs);
  }

  /** 安全取 ViewPort：无 Display / 尺寸=0 / 底层异常 都返回 null（走普通绑定）。 */
  private ViewPort safeViewPort() {
    try {
      // getDisplay is null while the view is detached from a window. A ViewPort cannot be built
      // then, so the plain bind is used.
      if (getDisplay() == null) return null;
      if (previewView.getWidth() <= 0 || previewView.getHeight() <= 0) return null;
      return previewView.getViewPort();
    } catch (Exception e) {
      log("拍照识谱-取景一致", "getViewPort 异常 ⇒ 按无 ViewPort 处理：" + msg(e));
      return null;
    }
  }

  /**
   * r is treated as left, top, right and bottom in source pixels. If a new bitmap is made, src is
   * recycled, so callers must use only the returned bitmap.
   */
  private Bitmap cropToVisible(Bitmap src, int visW, int visH) {
    if (src == null) return null;
    int srcW = src.getWidth(), srcH = src.getHeight();
    try {
      int[] r = PhotoViewportGeometry.fillCenterCropRect(srcW, srcH, visW, visH);
      // Tolerance 2 is passed to isNearlyFullFrame. When the rect already covers almost the whole
      // image, for example after CameraX applied the ViewPort crop, the copy is skipped.
      if (PhotoViewportGeometry.isNearlyFullFrame(r, srcW, srcH, 2)) {
        // 几乎是整帧 → 直接返回原图，不再复制位图
        lastCropNote = (viewPortApplied ? "ViewPort✓" : "几何兜底")
            + "，无需再裁（" + srcW + "×" + srcH + "）";
        return src;
      }
      Bitmap cropped = Bitmap.createBitmap(src,
          r[0], r[1], r[2] - r[0], r[3] - r[1]);
      // createBitmap can return src itself, so src is recycled only when a distinct bitmap came
      // back.
      if (cropped != src) src.recycle();
      lastCropNote = (viewPortApplied ? "ViewPort✓ + 几何复核" : "几何兜底裁切")
          + "：" + PhotoViewportGeometry.describe(r, srcW, srcH)
          + "（可见区域 " + visW + "×" + visH + "）";
      log("拍照识谱-取景一致", lastCropNote);
      return cropped;
    } catch (Exception e) {
      lastCropNote = "几何兜底裁剪失败（" + msg(e) + "）⇒ 用未裁的抓拍图（不阻断流程）";
      log("拍照识谱-取景一致", lastCropNote);
      // On any error the uncropped src is returned, and it has not been recycled.
      return src;   // 兜底返回原图，确保不阻断
    }
  }

  private UseCases newUseCases() {
    UseCases u = new UseCases();
    u.preview = new Preview.Builder().build();
    u.preview.setSurfaceProvider(previewView.getSurfaceProvider());
    // KEEP_ONLY_LATEST drops frames that arrive while analyze is busy, so analysis never builds a
    // queue.
    u.analysis = new ImageAnalysis.Builder().setTargetResolution(new Size(ANALYSIS_W, ANALYSIS_H))
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();
    // Every UseCases set shares the one analysis executor and analyze, so frame handling stays
    // single-threaded across rebinds.
    u.analysis.setAnalyzer(analysisExec, this::analyze);
    u.capture = new ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build();
    // Sets the capture rotation from the current display, which determines the rotationDegrees
    // that capture later applies.
    try { if (getDisplay() != null) u.capture.setTargetRotation(getDisplay().getRotation()); }
    catch (Exception e) { /* 取不到 Display 时保持默认旋转 */ }
    return u;
  }

  /**
   * Forwards the band count to the overlay for drawing.
   */
  public void setBands(int n) { overlay.setBands(n); }

  /** 文字提示，交给 overlay 绘制。 */
  public void setCaption(String s) { overlay.setCaption(s); }

  /** 实时提示，交给 overlay 绘制。 */
  public void setLiveHint(String s) { overlay.setLiveHint(s); }

  /** 抓拍结果回调。 */
  public interface CaptureCb {
    /**
     * Receives a bitmap that is already rotated upright and cropped, on the main executor of the
     * Context passed to capture.
     */
    void onJpeg(Bitmap jpeg);
    void onError(String msg);
  }

  /** 发起一次高清抓拍：解码 JPEG、按 rotationDegrees 旋转，再裁成取景可见区域后回调。 */
  public void capture(Context ctx, CaptureCb cb) {
    if (imageCapture == null) {
      if (cb != null) cb.onError("取景预览还没准备好，请稍等一秒再拍");
      return;
    }
    // 发起时的取景可见尺寸，用于裁剪抓拍图
    final int vfW = previewView.getWidth(), vfH = previewView.getHeight();
    // While this is set, rebindTask postpones itself so unbindAll cannot cut off the pending
    // takePicture callback.
    capturing = true;
    try {
      imageCapture.takePicture(
        ContextCompat.getMainExecutor(ctx),
        new ImageCapture.OnImageCapturedCallback() {
          @Override public void onCaptureSuccess(ImageProxy image) {
            Bitmap jpeg = null;
            try {
              // An in-memory ImageCapture result is a JPEG whose encoded bytes are in the single
              // plane.
              ByteBuffer buf = image.getPlanes()[0].getBuffer();
              int len = buf.remaining();
              byte[] bytes = new byte[len];
              buf.get(bytes);
              // 按帧的旋转角把位图转正
              int rotDeg = image.getImageInfo().getRotationDegrees();
              jpeg = BitmapFactory.decodeByteArray(bytes, 0, len);
              if (jpeg != null && rotDeg != 0) {
                android.graphics.Matrix m = new android.graphics.Matrix();
                m.postRotate(rotDeg);
                // The bitmap is rotated by rotDeg with filtering. For 90 or 270 degrees, width and
                // height swap, and the crop that follows uses the swapped size.
                Bitmap rotated = Bitmap.createBitmap(jpeg, 0, 0,
                    jpeg.getWidth(), jpeg.getHeight(), m, true);
                if (rotated != jpeg) jpeg.recycle();
                jpeg = rotated;
              }
              jpeg = cropToVisible(jpeg, vfW, vfH);
              if (cb != null) cb.onJpeg(jpeg);
            } catch (Exception e) {
              // 解码/旋转/裁剪任一环节失败都走 onError
              if (jpeg != null) try { jpeg.recycle(); } catch (Exception ignore) {}
              if (cb != null) cb.onError(msg(e));
            } finally {
              // 无论成败都复位 capturing 并关闭 image
              capturing = false;
              try { image.close(); } catch (Exception ignore) {}
            }
          }
          // Clears capturing so deferred rebinds can go ahead even when the camera reports an
          // error.
          @Override public void onError(ImageCaptureException exception) {
            capturing = false;
            if (cb != null) cb.onError(msg(exception));
          }
        });
    } catch (Exception e) {
      // 发起抓拍时同步抛出
      capturing = false;
      if (cb != null) cb.onError(msg(e));
    }
  }

  public void stop() {
    running = false;
    // Also stops a provider future that is still pending from binding, because its listener checks
    // started.
    started = false;   // 停止后残留的重绑任务会直接返回
    main.removeCallbacks(rebindTask);
    try { if (provider != null) provider.unbindAll(); }
    catch (Exception e) { /* 忽略解绑异常 */ }
    imageCapture = null;
    // Clearing the recorded size and retry count makes the next start bind as if for the first
    // time.
    viewPortApplied = false; boundW = 0; boundH = 0; vpRetries = 0;
  }

  /** 是否已绑定并可抓拍。 */
  public boolean isRunning() { return running && imageCapture != null; }

  /** 当前实时提示文字（来自 overlay）。 */
  public String getLiveHint() { return overlay.getLiveHint(); }

  /**
   * Places previewView according to the new container size. The resulting layout change on
   * previewView is what schedules a rebind.
   */
  @Override
  public void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w > 0 && h > 0) {
      applyPreviewFrame(w, h);     // 按容器尺寸摆放预览可见区域
    }
  }

  /** 三个用例：预览、分析、抓拍。 */
  public static final class UseCases {
    Preview preview;
    ImageAnalysis analysis;
    ImageCapture capture;

    /**
     * The private constructor means only newUseCases creates these sets.
     */
    private UseCases() {}
  }

  /**
   * The finally block closes every frame, including throttled ones, which releases the buffer so
   * the next latest frame can arrive.
   */
  private void analyze(ImageProxy image) {
    try {
      long now = System.currentTimeMillis();
      // A frame arriving 150ms after the last processed one is dropped. One arriving after 220ms
      // is processed and becomes the new reference time.
      if (now - lastAnalyzeAt < ANALYZE_INTERVAL_MS) return;
      lastAnalyzeAt = now;
      // Plane 0 is the Y (luminance) plane of the default YUV_420_888 analysis format.
      ImageProxy.PlaneProxy plane = image.getPlanes()[0];
      java.nio.ByteBuffer buf = plane.getBuffer();
      int w = image.getWidth(), h = image.getHeight(), rowStride = plane.getRowStride();
      if (w <= 0 || h <= 0 || rowStride <= 0 || buf == null) return;
      // 行 stride 可能 > w（对齐 padding）：按行取样，逐像素只读一个字节提亮度。
      final int step = SAMPLE_STEP;
      int cols = Math.max(1, w / step), rows = Math.max(1, h / step);
      int[] lum = lumBuf;
      // The buffer is reallocated only when a larger frame needs more cells. A smaller frame
      // reuses the existing array, and measure is told cols and rows.
      if (lum == null || lum.length < cols * rows) { lum = new int[cols * rows]; lumBuf = lum; }
      byte[] row = new byte[rowStride];
      for (int y = 0; y < rows; y++) {
        int ry = y * step, off = ry * rowStride;
        // Stops if the buffer holds fewer rows than the height suggests, leaving the remaining
        // rows of lum unfilled.
        if (off >= buf.limit()) break;
        buf.position(off);
        int avail = Math.min(rowStride, buf.remaining());
        buf.get(row, 0, avail);
        int base = y * cols;
        for (int x = 0; x < cols; x++) {
          lum[base + x] = row[x * step] & 0xFF;
        }
      }
      // minRun 按 1600px 长边换算到当前帧尺寸
      float scale = ANALYSIS_SCALE_TARGET / Math.max(1, Math.max(cols, rows));
      int minRun = Math.max(1, (int) Math.ceil(10f / scale));
      PhotoStaffMetrics.Metrics m = PhotoStaffMetrics.measure(lum, cols, rows, minRun);
      // The measured spacing is rescaled to the 1600px reference. For example, 12 becomes 15 at
      // scale 1.25. A non-positive result becomes -1, meaning not locked.
      final int lpx = m.interlinePx > 0 ? Math.round(m.interlinePx * scale) : -1;
      final PhotoStaffMetrics.Metrics fm = m;
      main.post(new Runnable() { @Override public void run() { notifyMetrics(lpx, fm); } });
    } catch (Exception e) {
      /* 单帧分析失败不影响取景 */
    } finally {
      try { image.close(); } catch (Exception e) { /* 忽略 */ }
    }
  }

  private void notifyMetrics(int px, PhotoStaffMetrics.Metrics m) {
    // Results that arrive on the main thread after stop are dropped, because running is false by
    // then.
    if (running && listener != null) listener.onMetrics(px, m.staffCount, m.tooFar);
  }

  private static void log(String tag, String msg) {
    // Catches Throwable, so logging can never interrupt camera or capture work.
    try { com.alsanex.RunLog.get().chain("D", tag, msg); } catch (Throwable ignore) {}
  }

  private static String msg(Exception e) {
    if (e == null) return "未知错误";
    final String m = e.getMessage();
    // An exception with a null or empty message is reported by its simple class name instead.
    return m == null || m.isEmpty() ? e.getClass().getSimpleName() : m;
  }

  /**
   * Rounds to two decimals for display. For example, 1.4999 becomes 1.5.
   */
  private static double round2(double v) { return Math.round(v * 100.0) / 100.0; }

  /** 按 PhotoViewportGeometry 算出的预览矩形摆放 previewView */
  private void applyPreviewFrame(int containerW, int containerH) {
    float density = 1.0f;
    try { density = getResources().getDisplayMetrics().density; }
    catch (Exception ex) { /* 取不到密度时按 1.0 */ }
    // r is read as left, top, right and bottom. Math.max(1, …) keeps the layout size at least 1px
    // even for an empty rect.
    int[] r = PhotoViewportGeometry.previewRectFor(containerW, containerH, density);
    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        Math.max(1, r[2] - r[0]), Math.max(1, r[3] - r[1]));
    lp.leftMargin = r[0]; lp.topMargin = r[1];
    previewView.setLayoutParams(lp);
    previewRectCache = r;
    updateFrameNote();
  }

  /**
   * Called from both bind and applyPreviewFrame, so a change to either the binding or the preview
   * rect refreshes the combined status string.
   */
  private void updateFrameNote() {
    String frameTxt;
    if (previewRectCache == null) {
      frameTxt = "预览尚未布局";
    } else {
      int pw = previewRectCache[2] - previewRectCache[0];
      int ph = previewRectCache[3] - previewRectCache[1];
      double ar = PhotoViewportGeometry.rectAspect(previewRectCache);
      frameTxt = "预览可见区域=" + pw + "×" + ph + " 比例 "
          + round2(ar) + "（目标 1.5:1）";
    }
    vfStateNote = bindNote + " · " + frameTxt;
  }

  /** 分析帧长边换算到的参考尺寸 */
  private static final float ANALYSIS_SCALE_TARGET = 1600f;
  /** 采样步长：1=逐像素扫描。 */
  private static final int SAMPLE_STEP = 1;
}
