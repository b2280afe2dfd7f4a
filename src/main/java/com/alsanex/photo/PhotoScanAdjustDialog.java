/*
 * Full-screen dialog for confirming or adjusting a photographed page before it goes to Callback,
 * either as a four-corner perspective quad or as a plain rectangle crop, with brightness, contrast
 * and black-and-white on top. Geometry is kept normalized to 0..1 (quadNorm, cropNorm), so the
 * same values map onto the downscaled previewSrc, the on-screen displayRect and the full source.
 * Edits on the main thread call scheduleRecompute, which throttles and posts recomputeAsync; that
 * snapshots state, renders on the single-thread bg executor and posts back, and results with a
 * stale token are recycled. doConfirm renders again from source, and every exit sets closed, bumps
 * token, dismisses and recycles bitmaps on a separate thread.
 */
package com.alsanex.photo;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 扫描确认 / 微调弹窗。全屏深色；两种模式：
 *
 *  ▣ 整页（四角透视） / ▭ 单行裁剪（矩形）
 *  - 整页：拖四角或四条边，以**处理后**结果实时显示（原图可按钮对照）。
 *  - 单行裁剪：拖矩形框，以**未处理原图**为底；框内即识别区域。
 *  - 亮度/对比度/黑白实时预览；重置恢复自动检测角；不做任何调整时直接交原图。
 */
public class PhotoScanAdjustDialog extends Dialog {

	/**
	 * Labels for the two mode buttons; buildUi prefixes each with an icon.
	 */
	private static final String MODE_NAME_PAGE = "整页（四角透视）";
	private static final String MODE_NAME_ROW = "单行裁剪（矩形）";
	/** 预览图最长边（px） */
	private static final int PREVIEW_MAX_SIDE = 1400;
	/** 慢手机降档用的小预览像素 */
	private static final int PREVIEW_MAX_SIDE_SLOW = 900;
	/** 最小重算间隔（ms） */
	private static final long RECOMPUTE_MIN_GAP_MS = 90L;
	/** 拖动中连续请求的最小间隔（ms） */
	private static final long DRAG_MIN_GAP_MS = 70L;
	/** 单次实时重算耗时阈值；持续超过则自动缩小预览尺寸 */
	private static final long SLOW_RENDER_MS = 260L;

	/** 拖动手柄的命中半径（dp） */
	private static final float HANDLE_TOUCH_DP = 30f;
	/** 手柄绘制半径（dp） */
	private static final float HANDLE_DRAW_DP = 11f;
	/** 单条边命中的最大距离（dp） */
	private static final float EDGE_TOUCH_DP = 26f;
	/** 边长条的绘制厚度（dp） */
	private static final float EDGE_BAR_THICK_DP = 7f;
	/** 边长条的绘制长度（dp） */
	private static final float EDGE_BAR_LEN_DP = 40f;
	/** 边两端的保护比例（拾取边时用） */
	private static final double EDGE_END_GUARD = 0.22;

	/**
	 * Dark stroke shared by the corner-handle rings, edge-bar outlines, edge-bar arrow triangles
	 * and crop-handle outlines.
	 */
	private static final int COLOR_HANDLE_OUTLINE = 0xFF14141C;
	private static final int COLOR_EDGE = 0xFF3ED6A0;        // 4 条边的平移长条
	private static final int COLOR_EDGE_ACTIVE = 0xFFFFD24D;  // 正在拖的那条边（金）
	/** 裁剪手柄的命中半径 / 角方块与中点圆点的绘制尺寸（dp） */
	private static final float CROP_TOUCH_DP = 30f;
	/**
	 * Corner crop handles are drawn as squares of this full side; mid-edge handles are drawn as
	 * circles with CROP_MID_DRAW_DP as their radius.
	 */
	private static final float CROP_CORNER_DRAW_DP = 12f;
	private static final float CROP_MID_DRAW_DP = 9f;
	/** 高亮色（当前拖动的裁剪手柄） */
	private static final int COLOR_CROP_ACTIVE = 0xFFFFD24D;
	/** 裁剪框描边（默认） */
	private static final int COLOR_CROP = 0xFF33D1FF;
	/** 框外遮罩色（半透明黑） */
	private static final int COLOR_CROP_MASK = 0x99000000;
	/**
	 * Shown in tvHint while in page mode; setMode swaps it with HINT_ROW.
	 */
	private static final String HINT_PAGE =
		"提示：默认显示【处理后的实时结果】；橙色圆点 ①②③④ = 调四角角度，青色长条 = 裁边（整条边平移），拖动即实时校正；想对照原图点左上按钮";
	private static final String HINT_ROW =
		"提示：本模式画面**恒为原图**（不做透视；框与画面同一坐标系 ⇒ 1:1 跟手、不拉伸、不滑走）；框外变暗 = 会被裁掉；8 个手柄（四角方块 + 四边中点圆点）都能拖";
	/**
	 * Brightness range. labelledSlider maps SeekBar progress 0..200 onto -100..100 by adding
	 * BRIGHT_MIN.
	 */
	private static final int BRIGHT_MIN = -100;
	private static final int BRIGHT_MAX = 100;
	/**
	 * Contrast is handled in hundredths: progress 0..150 plus CONTRAST_MIN gives 50..200, and the
	 * slider callback divides that by 100 into a 0.5..2.0 factor.
	 */
	private static final int CONTRAST_MIN = 50;
	private static final int CONTRAST_MAX = 200;
	private static final float LABEL_SP = 11f;
	/**
	 * Fixed height of each time-signature chip; the chip's width wraps its label.
	 */
	private static final float METER_CHIP_HEIGHT_DP = 40f;
	/** 单行裁剪框最小边占原图短边的比例 */
	private static final double CROP_MIN_SIDE_RATIO = 0.05;
	/** 默认裁剪框的内缩比例 */
	private static final double CROP_DEFAULT_INSET = 0.05;
	/** 采纳时输出长边上限 */
	private static final int WORK_MAX_SIDE = 2600;

	/**
	 * Each path that calls it first checks and then sets closed on the main thread, so one dialog
	 * delivers at most one outcome: a confirm, a fallback or a retake. Calls arrive on the main
	 * thread after the dialog has been dismissed.
	 */
	public interface Callback {
		void onConfirm(Bitmap bitmap, String note);
		/** 用户确认：结果图 + 说明 + 拍号 */
		void onConfirm(Bitmap bitmap, String note, int beatsHint, int unitCode);
		/** 结果拼不正：拿原图兜底 */
		void onFallback(Bitmap original, String reason);
		/** 重拍 */
		void onRetake();
	}

	/**
	 * Full-resolution input. Cleanup recycles it unless keepSource is set, and keepSource is set
	 * only on the paths that hand source itself to the callback.
	 */
	private final Bitmap source;
	private ScanView scanView;
	private TextView tvTitle, tvStatus, tvHint;
	/** 拍号（用户手选）：0 = 自动 */
	private int meterBeats = 0;
	/**
	 * Paired with meterBeats; setMeter forces it to 0 whenever the beats choice counts as auto.
	 */
	private int meterUnit = 0;
	private Button btnRetake, btnCompare, btnAuto, btnOk, btnBw, btnReset,
		btnModePage, btnModeRow;
	/**
	 * One chip per MeterPickOps choice, with the same indices, so updateMeterTabs can compare
	 * choiceBeats(i) and choiceUnit(i) with the stored pair.
	 */
	private Button[] meterChips;
	private TextView tvMeterHint, tvOcrFallbackHint;
	private SeekBar sbBright, sbContrast;
	private Callback cb;

	// ====== 模式 ======
	private static final int MODE_PAGE = 0;
	private static final int MODE_ROW = 1;
	/**
	 * Touch handling, drawing, status text, the preview renderer and the renderer doConfirm picks
	 * all branch on this value.
	 */
	private int mode = MODE_PAGE;

	// ====== 状态 ======
	/** 预览原图（长边≤PREVIEW_MAX_SIDE；自动检测/实时拼图都基于它，坐标=预览比例） */
	private Bitmap previewSrc;
	/** 是否已缩过一档预览 */
	private boolean shrunkPreview = false;
	/** 当前用户四角（归一化到预览宽高，顺序 TL,TR,BR,BL）；重置=自动检测角 */
	private double[] quadNorm;
	/** 自动检测得到的四角（重置基准） */
	private double[] autoQuadNorm;
	/** 单行裁剪矩形：归一化 [l,t,r,b]；重置=四角外框 */
	private double[] cropNorm = null;
	/** 重置基准矩形（同坐标系） */
	private double[] cropAutoNorm = null;
	/** 单行裁剪：用户是否手动拖过矩形 */
	private boolean cropUserMoved = false;
	/** 最近一次预览产物对应的模式 */
	private volatile int resultMode = MODE_PAGE;
	/** 处理后预览图（单行裁剪时即裁块实时成品） */
	private Bitmap warpedPreview;
	/** 处理后预览图的黑白版 */
	private Bitmap binaryPreview;
	/** 四角自动检测找到了有效角 */
	private boolean autoDetected = false;
	/** 线程池：自动检测 + 实时拼图/调色 */
	private final ExecutorService bg = Executors.newSingleThreadExecutor();
	/**
	 * Background results, throttled recomputes and callbacks are posted through this handler, so
	 * dialog state and views are updated on the main thread.
	 */
	private final Handler main = new Handler(Looper.getMainLooper());
	/** 每次拖动/调完参数自增，异步结果只接受最新一次 */
	private final AtomicInteger token = new AtomicInteger(0);
	/** 自动检测 token */
	private final AtomicInteger detectToken = new AtomicInteger(0);
	/** 关闭/转交后 true；异步回调见到即早退 */
	private volatile boolean closed = false;
	/** source 已交给外部，不可回收 */
	private boolean keepSource = false;
	/** 最近一次结果尺寸 */
	private int warpedW = 0, warpedH = 0;
	/** 最近一次元数据（当前模式的） */
	private int bwThreshold = 128;
	/**
	 * Metrics from the latest accepted recompute. They feed the status line and the confirm note,
	 * and -1 means no interline could be measured.
	 */
	private int lastInterline = -1;
	private int lastStaffCount = 0;
	private boolean lastTooFar = false;
	/**
	 * Starts true because the constructor launches detection; it is cleared when a detection
	 * result with the current detectToken is posted back.
	 */
	private boolean autoDetectRunning = true;

	// ====== 微调 ======
	private int brightness = 0;     // -100..100
	private float contrast = 1f;    // 0.5..2.0
	private boolean bw = false;
	private boolean compareOriginal = false;
	/**
	 * Holds the on-screen tone filter built by updateTonePaint. onDraw copies its colour filter
	 * onto a fresh paint rather than drawing with it.
	 */
	private final Paint tonePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/** 拖动期间锁定的画面纵横比（0 = 不锁） */
	private float lockedAspectW = 0f;
	/**
	 * Both zero means unlocked, and onDraw then fits the drawn bitmap's own size.
	 */
	private float lockedAspectH = 0f;
	/** 画面在 ScanView 中的摆放区域 */
	private final RectF displayRect = new RectF();

	/** 实时预览节流：最多一个挂起 + 最小间隔 */
	private long lastRecomputeAt = 0L;
	/**
	 * True while a delayed recompute is posted; requests made meanwhile return early and are
	 * served by that single run.
	 */
	private boolean recomputePending = false;
	/** 上一次重算耗时（ms） */
	private volatile long lastRenderCostMs = 0L;
	/** 连续慢计数（连续两次超过 SLOW_RENDER_MS 就缩小预览） */
	private int slowStreak = 0;
	/** 本机判定偏卡，降级为「松手后更新」 */
	private boolean degradeToDragEnd = false;

	/** 是否做过任何调整（非默认状态） */
	public boolean isDirty() {
		// Any tone change counts. Contrast is compared with a small tolerance rather than exactly.
		if (brightness != 0) return true;
		if (Math.abs(contrast - 1f) > 0.001f) return true;
		if (bw) return true;
		// The crop only counts in row mode; a cropNorm left over from an earlier visit to row mode
		// is ignored in page mode.
		if (mode == MODE_ROW && cropNorm != null
			&& !RectCropOps.isFullRect(cropNorm, 1e-6)) return true;
		// A missing quad counts as dirty, so doConfirm takes the rendering path instead of handing
		// out the untouched source.
		if (quadNorm == null || autoQuadNorm == null) return true;
		// The eight values are four x,y corner pairs. Moving any corner more than 1e-4 of the
		// image size from the detected position makes the state dirty; in row mode, a crop still
		// covering the full rect falls through to this comparison.
		for (int i = 0; i < 8; i++) {
			if (Math.abs(quadNorm[i] - autoQuadNorm[i]) > 1e-4) return true;
		}
		return false;
	}

	/** 最近一次测得的行内线距（px，<0=测不出） */
	public int getInterlinePx() { return lastInterline; }
	/** 最近一次测量是否判定拍得太远 */
	public boolean isTooFar() { return lastTooFar; }
	public int getMeterBeats() { return meterBeats; }
	public int getMeterUnit() { return meterUnit; }

	/** 组装含拍号补注的 note */
	private String withMeter(String base) {
		// What is appended to the note is decided by MeterPickOps from the stored beats and unit.
		return MeterPickOps.withMeterNote(base, meterBeats, meterUnit);
	}
	private void setMeter(int beats, int unit) {
		// An auto choice collapses to beats 0 and unit 0, so the stored pair is canonical for
		// auto.
		if (MeterPickOps.isAuto(beats)) { beats = 0; }
		meterBeats = beats;
		meterUnit = MeterPickOps.isAuto(beats) ? 0 : unit;
		updateMeterTabs();
	}
	/**
	 * Returns early until buildUi has created meterChips.
	 */
	private void updateMeterTabs() {
		if (meterChips == null) return;
		for (int i = 0; i < meterChips.length; i++) {
			Button c = meterChips[i];
			if (c == null) continue;
			// A chip is drawn as selected only when both its beats and its unit match the stored
			// pair; all other chips get the neutral tint.
			boolean on = MeterPickOps.choiceBeats(i) == meterBeats
				&& MeterPickOps.choiceUnit(i) == meterUnit;
			c.setBackgroundTintList(ColorStateList.valueOf(
				on ? 0xFF2C6FB0 : 0xFF3A3A4A));
		}
	}

	/**
	 * Order matters: previewSrc must exist before defaultQuadNorm reads its size, and buildUi must
	 * create scanView and the text views before detection and recompute results are posted back to
	 * them.
	 */
	public PhotoScanAdjustDialog(Context context, Bitmap source) {
		super(context);
		this.source = source;
		previewSrc = makePreview(source, PREVIEW_MAX_SIDE);
		// 默认四角 = 内缩的整图
		quadNorm = defaultQuadNorm();
		// autoQuadNorm starts equal to the default quad, so isDirty stays false on tone and
		// corners until detection changes the corners or the user moves one.
		autoQuadNorm = quadNorm.clone();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		buildUi();
		updateTonePaint();
		applyWindow();
		setCanceledOnTouchOutside(false);
		// Detection is queued on bg now. The first preview render goes through main first and
		// therefore runs afterwards on the same single thread, and detection's own result
		// schedules a further render.
		startAutoDetect();
		// lastRecomputeAt is still 0 here, so the throttle's gap term is hugely negative and the
		// first render is posted with no delay.
		scheduleRecompute(0);
	}

	/** 全屏深色窗口。包 try 全吞异常——Window 设置失败也不能崩。 */
	private void applyWindow() {
		try {
			Window w = getWindow();
			if (w == null) return;
			w.setBackgroundDrawable(new ColorDrawable(0xFF0B0B14));
			// MATCH_PARENT on both axes makes the dialog window fill the screen instead of
			// wrapping its content.
			w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
			WindowManager.LayoutParams lp = w.getAttributes();
			lp.dimAmount = 0.7f;
			w.setAttributes(lp);
			w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} catch (Throwable t) { /* 失败就用默认样式 */ }
	}

	private void buildUi() {
		// Density is read once here and passed to the layout helpers, which turn the dp sizes into
		// pixels.
		final float dp = getContext().getResources().getDisplayMetrics().density;

		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xFF0B0B14);
		int pad = (int) (14 * dp);
		root.setPadding(pad, (int) (40 * dp), pad, (int) (12 * dp));

		// 标题
		tvTitle = new TextView(getContext());
		tvTitle.setText(TITLE_PAGE);
		tvTitle.setTextSize(14);
		tvTitle.setTextColor(0xFFE8E8F0);
		root.addView(tvTitle);

		// ===== 模式切换条 =====
		LinearLayout modeRow = new LinearLayout(getContext());
		modeRow.setOrientation(LinearLayout.HORIZONTAL);
		// The mode buttons only call setMode; their tints are kept in step by updateModeTabs.
		btnModePage = mkBtn("📄 " + MODE_NAME_PAGE, 0xFF2C6FB0);
		btnModePage.setOnClickListener(v -> setMode(MODE_PAGE));
		modeRow.addView(btnModePage, lp(1, dp));
		btnModeRow = mkBtn("▭ " + MODE_NAME_ROW, 0xFF3A3A4A);
		btnModeRow.setOnClickListener(v -> setMode(MODE_ROW));
		modeRow.addView(btnModeRow, lp(1, dp));
		root.addView(modeRow);

		// ===== 拍号候选条 =====
		LinearLayout meterRow = new LinearLayout(getContext());
		meterRow.setOrientation(LinearLayout.HORIZONTAL);
		meterRow.setGravity(Gravity.CENTER_VERTICAL);
		int mp = (int) (2 * dp);
		meterRow.setPadding(0, mp, 0, mp);
		TextView tvMeterLabel = new TextView(getContext());
		tvMeterLabel.setText("拍号");
		tvMeterLabel.setTextSize(12);
		tvMeterLabel.setTextColor(0xFFCFCFE0);
		tvMeterLabel.setPadding(0, 0, (int) (4 * dp), 0);
		meterRow.addView(tvMeterLabel, new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		// 候选放进水平滚动条，窄屏也排得下
		HorizontalScrollView meterSv = new HorizontalScrollView(getContext());
		meterSv.setHorizontalScrollBarEnabled(false);
		LinearLayout meterChipRow = new LinearLayout(getContext());
		meterChipRow.setOrientation(LinearLayout.HORIZONTAL);
		final int nChoice = MeterPickOps.choiceCount();
		meterChips = new Button[nChoice];
		// idx is copied into a final local so that each listener captures its own choice index.
		for (int ci = 0; ci < nChoice; ci++) {
			final int idx = ci;
			Button mBtn = mkBtn(MeterPickOps.choiceLabel(idx), 0xFF3A3A4A);
			mBtn.setOnClickListener(v -> setMeter(
				MeterPickOps.choiceBeats(idx), MeterPickOps.choiceUnit(idx)));
			meterChips[ci] = mBtn;
			meterChipRow.addView(mBtn, chipLp(dp));
		}
		meterSv.addView(meterChipRow, new FrameLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 gives the scroll view all the row space left after the label.
		meterRow.addView(meterSv, new LinearLayout.LayoutParams(0,
			ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		root.addView(meterRow);
		tvMeterHint = new TextView(getContext());
		tvMeterHint.setTextSize(11);
		tvMeterHint.setTextColor(0xFF9A9AB0);
		tvMeterHint.setPadding(0, 0, 0, (int) (2 * dp));
		tvMeterHint.setText(METER_HINT);
		root.addView(tvMeterHint);
		tvOcrFallbackHint = new TextView(getContext());
		tvOcrFallbackHint.setTextSize(11);
		tvOcrFallbackHint.setTextColor(0xFFFFB74D);
		tvOcrFallbackHint.setPadding(0, 0, 0, (int) (2 * dp));
		tvOcrFallbackHint.setText(PAGE_FALLBACK_HINT);
		root.addView(tvOcrFallbackHint);
		// Tints the chips once now, so the chip matching the initial 0/0 selection, if there is
		// one, is highlighted before any tap.
		updateMeterTabs();

		// 状态行（含行内线距实时读数）
		tvStatus = new TextView(getContext());
		tvStatus.setTextSize(12);
		tvStatus.setTextColor(0xFFBFBFD0);
		tvStatus.setPadding(0, (int) (4 * dp), 0, (int) (4 * dp));
		tvStatus.setText("正在自动检测谱面…");
		root.addView(tvStatus);

		// 中央画面（可拖动区域）
		scanView = new ScanView(getContext());
		// Zero height with weight 1 gives the image view whatever vertical space the fixed rows
		// leave.
		root.addView(scanView, new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		// 提示
		tvHint = new TextView(getContext());
		tvHint.setTextSize(11);
		tvHint.setTextColor(0xFF9A9AB0);
		tvHint.setPadding(0, (int) (4 * dp), 0, (int) (6 * dp));
		tvHint.setText(HINT_PAGE);
		root.addView(tvHint);

		// 工具条
		LinearLayout tool = new LinearLayout(getContext());
		tool.setOrientation(LinearLayout.HORIZONTAL);
		btnCompare = mkBtn("🖼 看原图", 0xFF7C6FF0);
		// Compare mode only changes what ScanView draws and the status text; it does not request a
		// recompute.
		btnCompare.setOnClickListener(v -> {
			compareOriginal = !compareOriginal;
			updateModeButton();
			scanView.invalidate();
			updateStatus();
		});
		tool.addView(btnCompare, lp(1, dp));
		// Both calls need btnCompare to exist: one sets its label from compareOriginal, the other
		// hides it in row mode.
		updateModeButton();
		updateModeTabs();
		btnBw = mkBtn("⬛ 黑白", 0xFF3A3A4A);
		// Toggling needs a recompute, because binaryPreview is only produced when bw was on at
		// snapshot time.
		btnBw.setOnClickListener(v -> {
			bw = !bw;
			btnBw.setText(bw ? "⬛ 黑白(N)" : "⬛ 黑白");
			btnBw.setBackgroundTintList(ColorStateList.valueOf(bw ? 0xFF208A5A : 0xFF3A3A4A));
			scheduleRecompute(0);
		});
		tool.addView(btnBw, lp(1, dp));
		btnAuto = mkBtn("🔍 自动检测", 0xFF2C6FB0);
		btnAuto.setOnClickListener(v -> startAutoDetect());
		tool.addView(btnAuto, lp(1, dp));
		btnReset = mkBtn("↺ 重置", 0xFF5A5A6A);
		btnReset.setOnClickListener(v -> resetAll());
		tool.addView(btnReset, lp(1, dp));
		root.addView(tool);

		// 滑条：亮度
		root.addView(labelledSlider("亮度", dp, BRIGHT_MIN, BRIGHT_MAX, 0, true, (v, user) -> {
			// Every progress change, including the setProgress calls in resetAll, updates the tone
			// filter at once and asks for a recompute 120 ms later; releasing the slider then
			// requests an immediate one.
			brightness = v;
			updateTonePaint();
			scheduleRecompute(120);
		}, s -> sbBright = s));

		// 滑条：对比度（进度 50..200 → 0.5..2.0）
		root.addView(labelledSlider("对比度", dp, CONTRAST_MIN, CONTRAST_MAX, 100, false, (v, user) -> {
			// The callback receives 50..200; for example, 150 is stored as a contrast of 1.5.
			contrast = v / 100f;
			updateTonePaint();
			scheduleRecompute(120);
		}, s -> sbContrast = s));

		// 底部按钮行：重拍 / 采纳
		LinearLayout bottom = new LinearLayout(getContext());
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		btnRetake = mkBtn("🔄 重拍", 0xFF8A5A00);
		btnRetake.setOnClickListener(v -> doRetake());
		bottom.addView(btnRetake, lp(1f, dp));
		btnOk = mkBtn("✅ 就用这张", 0xFF208A5A);
		btnOk.setOnClickListener(v -> doConfirm());
		bottom.addView(btnOk, lp(1.4f, dp));
		root.addView(bottom);

		setContentView(root);
		// 返回键 = 重拍
		setOnCancelListener(d -> doRetake());
	}

	/** 按权重等分的按钮布局参数 */
	private LinearLayout.LayoutParams lp(float weight, float dp) {
		// Zero width plus a weight makes the buttons share the row in proportion, for example
		// weights 1 and 1.4 split it 5:7, each 44 dp high with a 3 dp margin.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			0, (int) (44 * dp), weight);
		int m = (int) (3 * dp);
		lp.setMargins(m, m, m, m);
		return lp;
	}

	private LinearLayout.LayoutParams chipLp(float dp) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, (int) (METER_CHIP_HEIGHT_DP * dp));
		int m = (int) (3 * dp);
		lp.setMargins(m, 0, m, 0);
		return lp;
	}

	/**
	 * setBackgroundTintList colours the platform button background without replacing it; buttons
	 * restyled later change only this tint.
	 */
	private Button mkBtn(String text, int bg) {
		final float dp = getContext().getResources().getDisplayMetrics().density;
		Button b = new Button(getContext());
		b.setText(text);
		b.setTextSize(13);
		b.setTextColor(0xFFFFFFFF);
		b.setBackgroundTintList(ColorStateList.valueOf(bg));
		b.setPadding((int) (6 * dp), 0, (int) (6 * dp), 0);
		return b;
	}

	/**
	 * The SeekBar here counts from 0, so the range is shifted: max-min becomes the bar's max and
	 * init-min its starting progress. For example, brightness -100..100 with init 0 gives max 200
	 * and progress 100. signed selects an integer label, otherwise the value is shown divided by
	 * 100. out hands the created bar back so resetAll can move it later.
	 */
	private View labelledSlider(String name, float dp, int min, int max, int init,
								boolean signed, SliderCb cb, SliderOut out) {
		LinearLayout col = new LinearLayout(getContext());
		col.setOrientation(LinearLayout.VERTICAL);
		final TextView lab = new TextView(getContext());
		lab.setTextSize(12);
		lab.setTextColor(0xFFCFCFE0);
		lab.setText(name + "：" + (signed ? "0" : "1.0"));
		col.addView(lab);
		SeekBar sb = new SeekBar(getContext());
		sb.setMax(max - min);
		sb.setProgress(init - min);
		sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override public void onProgressChanged(SeekBar s, int progress, boolean user) {
				int v = min + progress;
				lab.setText(name + "：" + (signed ? String.valueOf(v) : String.format(Locale.US, "%.2f", v / 100f)));
				cb.onValue(v, user);
			}
			@Override public void onStartTrackingTouch(SeekBar s) { }
			@Override public void onStopTrackingTouch(SeekBar s) {
				scheduleRecompute(0); // 松手立即刷一次
			}
		});
		col.addView(sb);
		out.set(sb);
		return col;
	}

	// ===== 模式 =====

	private static final String TITLE_PAGE =
		"📄 扫描确认 · 拖 ①②③④ 调四角角度；拖四条青色长条裁边（拖边时切原图、右上角看成品）";
	private static final String TITLE_ROW =
		"📄 扫描确认 · 单行裁剪（矩形） · 拖四角方块 / 四边中点圆点框住一行，右上角看裁剪成品";
	private static final String PAGE_FALLBACK_HINT =
		"认不准？可以点上面的【单行裁剪】只框 一两行 再识别一次 —— 两种都试，以识别结果为准";
	private static final String METER_HINT =
		"拍号：自动 = 让识别结果自己定；如果你知道拍号（尤其拍号被裁掉 / 没拍到的谱），直接点它最准";

	/**
	 * Unknown values are ignored, and selecting the current mode only refreshes the tab tints. A
	 * real switch seeds the crop on first entry into row mode, swaps title and hint, hides the
	 * page-only fallback hint in row mode, and requests a fresh preview, because the cached
	 * preview belongs to the other mode.
	 */
	private void setMode(int newMode) {
		if (newMode != MODE_PAGE && newMode != MODE_ROW) return;
		if (mode == newMode) { updateModeTabs(); return; }
		mode = newMode;
		if (mode == MODE_ROW) ensureCropNorm();
		if (tvTitle != null) tvTitle.setText(mode == MODE_ROW ? TITLE_ROW : TITLE_PAGE);
		if (tvHint != null) tvHint.setText(mode == MODE_ROW ? HINT_ROW : HINT_PAGE);
		if (tvOcrFallbackHint != null) tvOcrFallbackHint.setVisibility(
			mode == MODE_ROW ? View.GONE : View.VISIBLE);
		updateModeTabs();
		updateStatus();
		if (scanView != null) scanView.invalidate();
		scheduleRecompute(0);
	}

	private void updateModeTabs() {
		boolean row = mode == MODE_ROW;
		if (btnModePage != null)
			btnModePage.setBackgroundTintList(ColorStateList.valueOf(row ? 0xFF3A3A4A : 0xFF2C6FB0));
		if (btnModeRow != null)
			btnModeRow.setBackgroundTintList(ColorStateList.valueOf(row ? 0xFF2C6FB0 : 0xFF3A3A4A));
		if (btnCompare != null)
			btnCompare.setVisibility(row ? View.GONE : View.VISIBLE); // 行模式恒为原图，去此按钮
	}

	private void ensureCropNorm() {
		// Only the first entry into row mode seeds the crop; after that, the user's box survives
		// mode switches.
		if (cropNorm == null) resetCropToAuto();
	}

	/** 把裁剪重置到基准框（四角外框；取不到则用默认框） */
	private void resetCropToAuto() {
		// Seeds the crop from the bounding box of the current quad, so a detected page becomes the
		// starting rectangle. If there is no box, or clamping rejects it, the inset default is
		// used instead. cropAutoNorm records the result so the status line can tell whether the
		// user has nudged it.
		double[] box = RectCropOps.bboxOfQuad(quadNorm);
		if (box == null) box = RectCropOps.defaultRectNorm(CROP_DEFAULT_INSET);
		box = RectCropOps.clampNorm(box);
		cropNorm = box != null ? box : RectCropOps.defaultRectNorm(CROP_DEFAULT_INSET);
		cropAutoNorm = cropNorm.clone();
	}

	private static double cropMinSidePx(int srcW, int srcH) {
		// Example: a 1400×1050 preview gives a minimum side of 1050 × 0.05 = 52.5 px.
		return Math.min(srcW, srcH) * CROP_MIN_SIDE_RATIO;
	}

	/** 归一化裁剪框 → 原图像素 [l,t,w,h]（null=尚未就绪） */
	private int[] cropPixelsOf(Bitmap src) {
		// The status line calls this with source, so the size it reports is in full-resolution
		// pixels even though dragging works on the preview.
		if (src == null || cropNorm == null) return null;
		return RectCropOps.toPixels(cropNorm, src.getWidth(), src.getHeight(),
			cropMinSidePx(src.getWidth(), src.getHeight()));
	}

	/** 单行裁剪成品预览：从预览原图裁块 */
	private Bitmap cropPreview(Bitmap srcPreview, double[] cropNorm) {
		// Cuts the crop out of the preview without scaling. A zero-sized rectangle or any
		// exception yields null, which recomputeAsync stores as no result.
		try {
			Bitmap s = srcPreview;
			int[] px = RectCropOps.toPixels(cropNorm, s.getWidth(), s.getHeight(),
				cropMinSidePx(s.getWidth(), s.getHeight()));
			if (px == null || px[2] <= 0 || px[3] <= 0) return null;
			// Bitmap.createBitmap can return its input unchanged when the region covers it all;
			// copying in that case keeps a later recycle of the result from destroying the
			// preview.
			Bitmap out = Bitmap.createBitmap(s, px[0], px[1], px[2], px[3]);
			// ensure owned
			return out == s ? s.copy(Bitmap.Config.ARGB_8888, false) : out;
		} catch (Throwable t) {
			return null;
		}
	}

	/** 默认四角：预览图内缩的矩形 */
	private double[] defaultQuadNorm() {
		double inset = 0.1; // 四角默认离边各 10%
		return toNorm(PhotoScanOps.insetRectQuad(
			previewSrc.getWidth(), previewSrc.getHeight(), inset),
			previewSrc.getWidth(), previewSrc.getHeight());
	}

	/** 像素四角 → 归一化四角 */
	private static double[] toNorm(double[] poly, int w, int h) {
		// Divides each coordinate by the image size and clamps it to 0..1. For example, x 700 in a
		// 1400-wide image becomes 0.5, and x 1500 becomes 1. A size of zero or less maps the
		// coordinate to 0 instead of dividing.
		double[] q = new double[8];
		for (int i = 0; i < 4; i++) {
			q[2 * i] = w > 0 ? PhotoScanOps.clampd(poly[2 * i] / w, 0, 1) : 0;
			q[2 * i + 1] = h > 0 ? PhotoScanOps.clampd(poly[2 * i + 1] / h, 0, 1) : 0;
		}
		return q;
	}

	/** 当前四角 → 指定图的像素坐标 */
	private double[] quadPx(Bitmap bmp) {
		double[] px = new double[8];
		for (int i = 0; i < 4; i++) {
			px[2 * i] = quadNorm[2 * i] * bmp.getWidth();
			px[2 * i + 1] = quadNorm[2 * i + 1] * bmp.getHeight();
		}
		return px;
	}

	private static Bitmap makePreview(Bitmap src) {
		return makePreview(src, PREVIEW_MAX_SIDE);
	}

	/** 缩放出长边不超过 maxSide 的预览副本 */
	private static Bitmap makePreview(Bitmap src, int maxSide) {
		// Example: 4000×3000 with maxSide 1400 gives k = 0.35 and a filtered 1400×1050 bitmap.
		// Images already within maxSide are copied rather than returned, so the preview can be
		// recycled without touching src; any failure also falls back to a full-size copy.
		try {
			int w = src.getWidth();
			int h = src.getHeight();
			int max = Math.max(w, h);
			if (max <= maxSide) return src.copy(Bitmap.Config.ARGB_8888, false);
			float k = (float) maxSide / max;
			return Bitmap.createScaledBitmap(src, Math.max(1, Math.round(w * k)),
				Math.max(1, Math.round(h * k)), true);
		} catch (Throwable t) {
			return src.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	// ===== 自动检测（后台线程） =====

	private void startAutoDetect() {
		// Each start bumps detectToken, so a result from an earlier run, still queued or running
		// on bg, is ignored when it posts back. The current previewSrc is captured so the corners
		// are normalized against the size they were found in.
		autoDetectRunning = true;
		updateStatus();
		final int myTok = detectToken.incrementAndGet();
		final Bitmap src = previewSrc;
		bg.execute(() -> runAutoDetect(src, myTok));
	}

	/**
	 * Runs on bg. Converts the preview to a luma array and asks PhotoScanOps for ink-based
	 * corners; any exception counts as no result.
	 */
	private void runAutoDetect(Bitmap src, int myTok) {
		double[] found = null;
		try {
			int sw = src.getWidth();
			int sh = src.getHeight();
			int[] argb = new int[sw * sh];
			src.getPixels(argb, 0, sw, 0, 0, sw, sh);
			int[] gray = new int[argb.length];
			for (int i = 0; i < gray.length; i++) gray[i] = PhotoScanOps.luma(argb[i]);
			// 按墨迹检测谱面四角
			found = PhotoScanOps.detectInkQuad(gray, sw, sh, 150, 0.02f);
		} catch (Throwable t) { found = null; }
		final double[] foundQuad = found;
		// Back on the main thread: a closed dialog or a newer detection run drops this result.
		main.post(() -> {
			if (closed || detectToken.get() != myTok) return;
			autoDetectRunning = false;
			if (foundQuad != null) {
				// Normalized against the captured src rather than the current previewSrc, so the
				// result stays correct even if the preview was shrunk meanwhile.
				double[] nq = toNorm(foundQuad, src.getWidth(), src.getHeight());
				// Only a usable quad replaces quadNorm and the reset baseline; otherwise the
				// previous corners stay and autoDetected keeps its value. A usable result also
				// replaces corners the user dragged while detection was running.
				if (PhotoScanOps.isUsableQuad(foundQuad, src.getWidth(), src.getHeight())) {
					autoDetected = true;
					quadNorm = nq;
					autoQuadNorm = nq.clone();
				}
			}
			// In row mode a crop the user has not touched is seeded again from the new quad; a
			// dragged crop is kept.
			if (mode == MODE_ROW && !cropUserMoved) resetCropToAuto();
			updateStatus();
			scheduleRecompute(0);
		});
	}

	// ===== 实时重算（节流、后台、丢弃陈旧） =====

	private void scheduleRecompute(long delayMs) {
		// Uses the standard 90 ms minimum gap between runs.
		scheduleRecompute(delayMs, RECOMPUTE_MIN_GAP_MS);
	}

	/** 节流：距上次重算不足 minGap 就延后；同一时刻最多一个挂起 */
	private void scheduleRecompute(long delayMs, long minGap) {
		// Worked example: last run at t=1000, now t=1030, minGap 90. The gap term is 60, so with
		// delayMs 0 the run waits 60 ms. At t=1200 the term is -110 and delayMs wins, so a slider
		// passing 120 waits 120 ms.
		long wait = Math.max(delayMs, minGap - (System.currentTimeMillis() - lastRecomputeAt));
		// Raised even when this request is merged into one already pending, so the status shows
		// that an update is on its way.
		renderInFlight = true;
		if (wait < 0) wait = 0;
		// At most one delayed run is pending. recomputeAsync snapshots state only when it fires,
		// so edits made after the request are still included.
		if (recomputePending) return;
		recomputePending = true;
		// lastRecomputeAt is stamped when the run fires, not when it was requested; a closed
		// dialog or a confirm in progress suppresses the run.
		main.postDelayed(() -> { recomputePending = false; lastRecomputeAt = System.currentTimeMillis();
			if (!closed && !confirming) recomputeAsync(); }, wait);
	}

	/** 拖动中的重算请求（更短的最小间隔） */
	private void scheduleRecomputeDrag() {
		// Drag moves use a 70 ms minimum gap instead of 90 ms, with no extra delay.
		scheduleRecompute(0L, DRAG_MIN_GAP_MS);
	}

	/**
	 * 实时拼出预览成品（整页透视 / 单行裁块），并测行内线距给实时读数；
	 * 开黑白时另出一份黑白版。
	 */
	private void recomputeAsync() {
		// Every input the worker needs is copied on the main thread first, with the quad and crop
		// arrays cloned, so later drags cannot change them mid-render. The incremented token marks
		// this run, and only the newest run's output is kept.
		final int myTok = token.incrementAndGet();
		final Bitmap snap = previewSrc;
		final double[] q = quadNorm.clone();
		final int br = brightness;
		final float ct = contrast;
		final boolean bwNow = bw;
		final int showMode = mode;
		final double[] crop = cropNorm == null ? null : cropNorm.clone();
		bg.execute(() -> {
			Bitmap warped = null, binary = null;
			int lineInPreview = -1;
			int staffCount = 0;
			boolean tooFar = false;
			int threshold = 128;
			long c0 = System.currentTimeMillis();
			try {
				int sw = snap.getWidth(), sh = snap.getHeight();
				double[] srcPts = new double[8];
				// Corners are scaled to the snapshot bitmap's pixels, which may differ from
				// previewSrc if it has since been shrunk.
				for (int i = 0; i < 4; i++) {
					srcPts[2 * i] = q[2 * i] * sw;
					srcPts[2 * i + 1] = q[2 * i + 1] * sh;
				}
				// Row mode cuts the crop rectangle, page mode warps the quad; a warp target of 8
				// px or less on either side leaves warped null.
				if (showMode == MODE_ROW) {
					warped = cropPreview(snap, crop);
				} else {
					int[] size = PhotoScanOps.quadTargetSize(srcPts);
					if (size[0] > 8 && size[1] > 8) warped = warp(snap, srcPts, size[0], size[1]);
				}
				// 行内线距：按 1600 长边基准测量
				if (warped != null) {
					int ww = warped.getWidth(), wh = warped.getHeight();
					int[] argb = new int[ww * wh];
					warped.getPixels(argb, 0, ww, 0, 0, ww, wh);
					// Measurement runs on tone-mapped luma, so brightness and contrast affect both
					// the metrics and the black-and-white threshold.
					int[] lut = PhotoScanOps.toneLut(br, ct);
					int[] gray = new int[argb.length];
					for (int i = 0; i < gray.length; i++) gray[i] = lut[PhotoScanOps.luma(argb[i])];
					// Metrics are normalized to a 1600 px long side. For an 800×600 warp, scale is
					// 2, the measure parameter becomes ceil(10/2) = 5, and a measured interline of
					// 7 px is reported as 14.
					float scale = 1600f / Math.max(1, Math.max(ww, wh));
					PhotoStaffMetrics.Metrics m = PhotoStaffMetrics.measure(gray, ww, wh,
						Math.max(1, (int) Math.ceil(10f / scale)));
					lineInPreview = m.interlinePx > 0 ? Math.round(m.interlinePx * scale) : -1;
					staffCount = m.staffCount;
					tooFar = m.tooFar;
					if (bwNow) {
						try {
							// Otsu picks the threshold from the tone-mapped gray, and a
							// non-positive answer falls back to 128. The binary copy has the same
							// LUT applied before thresholding, so it is cut at the values that
							// were measured.
							threshold = PhotoScanOps.otsuThreshold(gray, gray.length);
							if (threshold <= 0) threshold = 128;
							binary = warped.copy(Bitmap.Config.ARGB_8888, true);
							int[] ab = new int[ww * wh];
							binary.getPixels(ab, 0, ww, 0, 0, ww, wh);
							PhotoScanOps.applyToneArgb(ab, lut);
							PhotoScanOps.applyBinaryArgb(ab, threshold, 0, 0xFF);
							binary.setPixels(ab, 0, ww, 0, 0, ww, wh);
						} catch (Throwable t) { /* 黑白版失败：保留已得结果 */ }
					}
				}
			} catch (Throwable t) { lineInPreview = -1; }
			// Covers the whole background render; it is reported to noteRenderCost even if the
			// result is then discarded.
			final long cost = System.currentTimeMillis() - c0;

			final Bitmap fWarped = warped, fBinary = binary;
			final int fLine = lineInPreview, fStaff = staffCount, fThr = threshold;
			final boolean fTooFar = tooFar;
			main.post(() -> {
				// Cleared before the staleness check, so any finished run clears the busy flag,
				// even one whose result is dropped.
				renderInFlight = false;
				noteRenderCost(cost);
				// Stale or post-close results are recycled here, since no field will hold them.
				if (closed || token.get() != myTok) {
					recycle(fWarped);
					recycle(fBinary);
					return;
				}
				Bitmap oldW = warpedPreview;
				// Old bitmaps are recycled only after the new ones are stored, and only if they
				// differ, so warpedPreview and binaryPreview do not point at a recycled image when
				// ScanView next draws.
				warpedPreview = fWarped;
				// Records which mode produced warpedPreview, so onDraw and drawCropThumb can
				// ignore a preview left over from the other mode.
				resultMode = showMode;
				warpedW = fWarped == null ? 0 : fWarped.getWidth();
				warpedH = fWarped == null ? 0 : fWarped.getHeight();
				if (oldW != null && oldW != fWarped) recycle(oldW);
				Bitmap oldB = binaryPreview;
				binaryPreview = fBinary;
				if (oldB != null && oldB != fBinary) recycle(oldB);
				bwThreshold = fThr;
				lastInterline = fLine;
				lastStaffCount = fStaff;
				lastTooFar = fTooFar;
				updateStatus();
				scanView.invalidate();
			});
		});
	}

	/** 记一次重算耗时（ms）：持续偏卡就缩小预览；更卡就降级到「松手时才更新」 */
	private void noteRenderCost(long costMs) {
		// Example with 300 ms renders: the second slow render in a row shrinks the preview to
		// PREVIEW_MAX_SIDE_SLOW; the streak keeps counting, and at the fourth, with the preview
		// already shrunk, drags switch to updating on release. Any render at or under 260 ms
		// resets the streak to 0.
		lastRenderCostMs = costMs;
		slowStreak = costMs > SLOW_RENDER_MS ? slowStreak + 1 : 0;
		if (slowStreak >= 2 && !shrunkPreview) {
			shrinkPreviewOnce();
		} else if (slowStreak >= 4 && !degradeToDragEnd) {
			degradeToDragEnd = true;
			updateStatus();
			scanView.invalidate();
		}
	}

	/** 本机偏卡时一次性缩小预览图 */
	private void shrinkPreviewOnce() {
		// The flag is set before the work, so a failure is not retried. quadNorm and cropNorm are
		// normalized and carry over unchanged to the smaller preview. The old bitmap is recycled
		// via bg, whose single thread runs that only after any render already queued with the old
		// snapshot.
		if (shrunkPreview) return;
		shrunkPreview = true;
		try {
			Bitmap small = makePreview(source, PREVIEW_MAX_SIDE_SLOW);
			Bitmap old = previewSrc;
			previewSrc = small;
			if (old != null && old != small) bg.execute(() -> recycle(old));
			scheduleRecompute(0);
		} catch (Throwable t) { /* 忽略 */ }
	}

	/** 透视拼图：把四角区域拉成 outW×outH 的矩形 */
	private Bitmap warp(Bitmap src, double[] srcPts, int outW, int outH) {
		// setPolyToPoly maps the four corners, in TL,TR,BR,BL order, onto the corners of the
		// output rectangle; if no such matrix exists, the new bitmap is recycled and null is
		// returned. Any exception, such as running out of memory, also yields null.
		try {
			Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(out);
			Matrix m = new Matrix();
			float[] s = new float[8];
			for (int i = 0; i < 8; i++) s[i] = (float) srcPts[i];
			float[] d = new float[]{0, 0, outW, 0, outW, outH, 0, outH};
			if (!m.setPolyToPoly(s, 0, d, 0, 4)) { recycle(out); return null; }
			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
			cv.drawBitmap(src, m, p);
			return out;
		} catch (Throwable t) { return null; }
	}

	/**
	 * Restores the detected corners, the crop baseline and the default tone. Sliders are set by
	 * raw progress: 100 on the brightness bar is value 0, and 50 on the contrast bar is value 100,
	 * a factor of 1.0. Each setProgress also fires the slider callback.
	 */
	private void resetAll() {
		brightness = 0;
		contrast = 1f;
		bw = false;
		compareOriginal = false;
		if (autoQuadNorm != null) quadNorm = autoQuadNorm.clone();
		// Clearing this lets later detection results seed the crop again.
		cropUserMoved = false;
		resetCropToAuto();
		if (sbBright != null) sbBright.setProgress(100);
		if (sbContrast != null) sbContrast.setProgress(50);
		updateModeButton();
		if (btnBw != null) {
			btnBw.setText("⬛ 黑白");
			btnBw.setBackgroundTintList(ColorStateList.valueOf(0xFF3A3A4A));
		}
		updateTonePaint();
		updateStatus();
		scanView.invalidate();
		scheduleRecompute(0);
	}

	/**
	 * Builds the matrix out = c·in + lum for each RGB channel, leaving alpha untouched. lum =
	 * 128(1−c) + brightness keeps mid-gray as the pivot: with c 1.5 and brightness 10, lum is −54,
	 * and an input of 128 maps to 138, which is 128 plus the brightness.
	 */
	private void updateTonePaint() {
		float c = PhotoScanOps.clampf(contrast, 0.5f, 2f);
		float lum = 128f * (1f - c) + PhotoScanOps.clamp(brightness, -100, 100);
		ColorMatrix cm = new ColorMatrix(new float[]{
			c, 0, 0, 0, lum,
			0, c, 0, 0, lum,
			0, 0, c, 0, lum,
			0, 0, 0, 1, 0
		});
		tonePaint.setColorFilter(new ColorMatrixColorFilter(cm));
	}

	/**
	 * Row-mode status: the crop size in source pixels and its top-left offset as percentages, a
	 * note when the box differs from cropAutoNorm, then the interline reading and the busy or
	 * slow-device marker.
	 */
	private String statusRowText() {
		StringBuilder sb = new StringBuilder();
		if (cropNorm != null) {
			int[] px = cropPixelsOf(source);
			sb.append("✂️ 单行裁剪：框内即送去识别的那一块");
			if (px != null) sb.append("（").append(px[2]).append("×").append(px[3])
				.append("px，取原图 ").append(Math.round(cropNorm[0] * 100)).append("%,")
				.append(Math.round(cropNorm[1] * 100)).append("% 起）");
			if (cropAutoNorm != null) {
				boolean nudged = false;
				// Only the four l,t,r,b values are compared, each with a 1e-4 tolerance.
				for (int i = 0; i < 4; i++) {
					if (Math.abs(cropNorm[i] - cropAutoNorm[i]) > 1e-4) { nudged = true; break; }
				}
				if (nudged) sb.append(" · 已手动调整");
			}
		} else {
			sb.append("正在准备裁剪框…");
		}
		sb.append(" · 框内线距 ");
		if (lastInterline < 0) sb.append("测不出（把一整行铺满框）"); else sb.append("≈").append(lastInterline).append("px");
		sb.append("（≥10px 才可靠）");
		if (lastTooFar) sb.append(" · ⚠️ 请再靠近，或把框收到只剩一行");
		// The busy marker takes priority; the slow-device notice shows only when no render is
		// pending.
		if (renderInFlight) sb.append(" · ⏳ 更新中…");
		else if (degradeToDragEnd) sb.append(" · 本机较慢：松手后更新（框始终跟手）");
		return sb.toString();
	}

	/** 状态文案 */
	private void updateStatus() {
		// Returns early before buildUi. Page mode shows a detection message until
		// autoDetectRunning clears, and after that the detection outcome, interline, staff count
		// and warnings.
		if (tvStatus == null) return;
		if (mode == MODE_ROW) {
			tvStatus.setText(statusRowText());
			return;
		}
		if (autoDetectRunning) {
			tvStatus.setText("正在自动检测谱面…（①②③④ 与四条青色边可先手动拖）");
			return;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(autoDetected ? "已自动框住谱面 · " : "未检测到谱面（用默认框，①②③④/四条边都可手动拖） · ");
		sb.append("线距 ");
		if (lastInterline < 0) sb.append("测不出（把谱面铺满框）"); else sb.append("≈").append(lastInterline).append("px");
		sb.append("（≥10px 才可靠）");
		if (lastStaffCount > 0) sb.append(" · 谱表 ").append(lastStaffCount);
		if (lastTooFar) sb.append(" · ⚠️ 请再靠近，或把框缩小一点");
		if (renderInFlight) sb.append(" · ⏳ 更新中…");
		else if (degradeToDragEnd) sb.append(" · 本机较慢：松手后更新（①②③④/四条边始终跟手）");
		tvStatus.setText(sb.toString());
	}

	/**
	 * The label names the view the button will switch to, not the one currently shown.
	 */
	private void updateModeButton() {
		if (btnCompare == null) return;
		btnCompare.setText(compareOriginal ? "✅ 看处理后的实时结果" : "🖼 看原图（对比/看框位置）");
	}

	/**
	 * Set when a render is requested or a drag starts, and cleared when any background render
	 * posts back; the status line and the legends show a busy marker from it.
	 */
	private volatile boolean renderInFlight = false;
	/** 采纳渲染进行中：不再发起实时重算 */
	private boolean confirming = false;

	// ===== 采纳（按原图重拼一次） =====

	private void doConfirm() {
		// Two paths. With nothing changed, source itself is handed over, so keepSource stops
		// cleanup from recycling it, and token is bumped so in-flight previews are discarded.
		// super.dismiss bypasses this class's dismiss override, which would otherwise start a
		// second cleanup.
		if (closed) return;
		// 零调整直走：交原图
		if (!isDirty()) {
			keepSource = true;
			closed = true;
			token.incrementAndGet();
			Callback c = cb;
			Bitmap src = source;
			try { super.dismiss(); } catch (Throwable ignored) {}
			// Cleanup runs on its own thread because it sleeps before recycling.
			new Thread(() -> cleanup(true)).start();
			main.post(() -> { if (c != null) c.onConfirm(src,
				"扫描确认：未做调整（直接沿用自动校正）", meterBeats, meterUnit); });
			return;
		}
		// Otherwise the button is disabled, and confirming stops any throttled recompute from
		// starting, so only closing the dialog can make this render stale.
		btnOk.setEnabled(false);
		btnOk.setText("处理中…");
		confirming = true;
		final int myTok = token.incrementAndGet();
		final boolean rowMode = mode == MODE_ROW;
		final double[] crop = cropNorm == null ? null : cropNorm.clone();
		final double[] q = quadNorm.clone();
		final int br = brightness;
		final float ct = contrast;
		final boolean bwNow = bw;
		// The threshold from the latest preview render is reused for the full-size image instead
		// of being computed again.
		final int thr = bwThreshold;
		bg.execute(() -> {
			Bitmap full = null;
			String err = null;
			try {
				// Runs on bg from the full source, after any preview work already queued on that
				// thread.
				full = rowMode
					? renderFullCrop(crop, br, ct, bwNow, thr)
					: renderFull(q, br, ct, bwNow, thr);
			} catch (Throwable t) {
				// The exception message, or the class name when there is none, becomes the
				// fallback reason.
				err = String.valueOf(t.getMessage() == null ? t.getClass().getSimpleName() : t.getMessage());
				full = null;
			}
			final Bitmap fFull = full;
			final String fErr = err;
			main.post(() -> {
				// If the dialog closed meanwhile, for example through retake, the finished image
				// is recycled and no callback is made.
				if (closed || token.get() != myTok) { recycle(fFull); return; }
				Callback c = cb;
				// A null render means the quad or crop could not be rendered; source is handed to
				// onFallback and is therefore kept.
				if (fFull == null) {
					// 拼不正：交原图兜底
					keepSource = true;
					closed = true;
					try { super.dismiss(); } catch (Throwable ignored) {}
					new Thread(() -> cleanup(true)).start();
					if (c != null) c.onFallback(source, fErr == null ? "扫描渲染失败" : fErr);
					return;
				}
				// 采纳：结果交出，原图释放
				keepSource = false;
				// On success the dialog keeps neither bitmap: cleanup recycles source, and the new
				// image belongs to the callback.
				closed = true;
				try { super.dismiss(); } catch (Throwable ignored) {}
				new Thread(() -> cleanup(false)).start();
				if (c != null) {
					// The note uses the same snapshot values as the render, plus the
					// time-signature suffix.
					String note = rowMode ? describeCropAdjust(crop, br, ct, bwNow)
						: describeAdjust(q, br, ct, bwNow);
					c.onConfirm(fFull, withMeter(note), meterBeats, meterUnit);
				}
			});
		});
	}

	/** 采纳说明（整页） */
	private String describeAdjust(double[] q, int br, float ct, boolean bwNow) {
		// Computes the output size with the same quadTargetSize call on source-pixel corners as
		// renderFull, so the note states the size actually produced.
		StringBuilder sb = new StringBuilder();
		sb.append("扫描确认：已调整（").append(autoDetected ? "自动检测+手动" : "手动框").append(" 四角");
		sb.append("；亮度 ").append(br);
		sb.append("；对比度 ").append(String.format(Locale.US, "%.2f", ct));
		if (bwNow) sb.append("；黑白(阈值 ").append(bwThreshold).append(")");
		double[] px = new double[8];
		for (int i = 0; i < 4; i++) {
			px[2 * i] = q[2 * i] * source.getWidth();
			px[2 * i + 1] = q[2 * i + 1] * source.getHeight();
		}
		int[] out = PhotoScanOps.quadTargetSize(px, WORK_MAX_SIDE);
		sb.append("；输出 ").append(out[0]).append("×").append(out[1]);
		sb.append("；线距 ").append(lastInterline < 0 ? "测不出" : lastInterline + "px");
		sb.append("）");
		return sb.toString();
	}

	/** 采纳说明（单行裁剪） */
	private String describeCropAdjust(double[] crop, int br, float ct, boolean bwNow) {
		// Mirrors renderFullCrop's sizing. For example, a 3000×400 crop exceeds WORK_MAX_SIDE, so
		// k = 2600/3000 ≈ 0.867 and the output is 2600×347. A crop that cannot be converted is
		// reported as zeros.
		StringBuilder sb = new StringBuilder();
		int sw = source.getWidth(), sh = source.getHeight();
		int[] px = RectCropOps.toPixels(crop, sw, sh, cropMinSidePx(sw, sh));
		int l = px == null ? 0 : px[0];
		int t = px == null ? 0 : px[1];
		int have = px == null ? 0 : px[2];
		int haveH = px == null ? 0 : px[3];
		sb.append("扫描确认：已调整（单行裁剪 ");
		sb.append("l=").append(l).append(",t=").append(t)
			.append(",w=").append(have).append(",h=").append(haveH)
			.append("（原图 ").append(sw).append("×").append(sh)
			.append("，纯矩形裁、未做透视）");
		sb.append("；亮度 ").append(br);
		sb.append("；对比度 ").append(String.format(Locale.US, "%.2f", ct));
		if (bwNow) sb.append("；黑白(阈值 ").append(bwThreshold).append(")");
		int outW = have, outH = haveH;
		int maxS = Math.max(outW, outH);
		if (maxS > WORK_MAX_SIDE) {
			float k = (float) WORK_MAX_SIDE / maxS;
			outW = Math.max(1, Math.round(outW * k));
			outH = Math.max(1, Math.round(outH * k));
		}
		sb.append("；输出 ").append(outW).append("×").append(outH);
		sb.append("；线距 ").append(lastInterline < 0 ? "测不出" : lastInterline + "px");
		sb.append("）");
		return sb.toString();
	}

	/**
	 * 整页：原图按四角透视拉正，再叠亮度/对比度/黑白。
	 * @return 新拼的大图；拼不正 null（由调用方兜原图）
	 */
	private Bitmap renderFull(double[] q, int br, float ct, boolean bwNow, int thr) {
		// Scales the normalized corners to source pixels and checks usability again at that size;
		// null tells the caller to fall back to the original.
		int sw = source.getWidth(), sh = source.getHeight();
		double[] srcPts = new double[8];
		for (int i = 0; i < 4; i++) {
			srcPts[2 * i] = q[2 * i] * sw;
			srcPts[2 * i + 1] = q[2 * i + 1] * sh;
		}
		if (!PhotoScanOps.isUsableQuad(srcPts, sw, sh)) return null;
		int[] size = PhotoScanOps.quadTargetSize(srcPts, WORK_MAX_SIDE);
		Bitmap out = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
		Canvas cv = new Canvas(out);
		Matrix m = new Matrix();
		float[] s = new float[8];
		for (int i = 0; i < 8; i++) s[i] = (float) srcPts[i];
		float[] d = new float[]{0, 0, size[0], 0, size[0], size[1], 0, size[1]};
		if (!m.setPolyToPoly(s, 0, d, 0, 4)) { recycle(out); return null; }
		Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
		float clampedContrast = PhotoScanOps.clampf(ct, 0.5f, 2f);
		int clampedBrightness = PhotoScanOps.clamp(br, -100, 100);
		// The filter is attached only when the tone differs from default. It is the same matrix as
		// updateTonePaint, built from clamped inputs.
		if (clampedContrast != 1f || clampedBrightness != 0) {
			float lum = 128f * (1f - clampedContrast) + clampedBrightness;
			p.setColorFilter(new ColorMatrixColorFilter(
				new ColorMatrix(new float[]{
					clampedContrast, 0, 0, 0, lum,
					0, clampedContrast, 0, 0, lum,
					0, 0, clampedContrast, 0, lum,
					0, 0, 0, 1, 0})));
		}
		cv.drawBitmap(source, m, p);
		// Thresholding runs on the already tone-adjusted output pixels.
		if (bwNow) {
			int[] argb = new int[size[0] * size[1]];
			out.getPixels(argb, 0, size[0], 0, 0, size[0], size[1]);
			PhotoScanOps.applyBinaryArgb(argb, thr, 0, 0xFF);
			out.setPixels(argb, 0, size[0], 0, 0, size[0], size[1]);
		}
		return out;
	}

	/**
	 * 单行裁剪成品：**纯矩形裁，未做透视**，再叠亮度/对比度/黑白。
	 */
	private Bitmap renderFullCrop(double[] crop, int br, float ct, boolean bwNow, int thr) {
		// Cuts the crop from source, scales it to fit WORK_MAX_SIDE, then applies tone through the
		// paint and optional thresholding.
		if (crop == null) return null;
		Bitmap region = null;
		try {
			int sw = source.getWidth(), sh = source.getHeight();
			if (sw <= 0 || sh <= 0) return null;
			int[] px = RectCropOps.toPixels(crop, sw, sh, cropMinSidePx(sw, sh));
			if (px == null || px[2] <= 0 || px[3] <= 0) return null;
			region = Bitmap.createBitmap(source, px[0], px[1], px[2], px[3]);
			// A full-size region comes back as source itself, so it is replaced by a copy; the
			// region != source checks below keep source from being recycled here.
			if (region == source) region = source.copy(Bitmap.Config.ARGB_8888, false);
			// 输出尺寸：裁块长边压在 WORK_MAX_SIDE 内
			int outW = region.getWidth(), outH = region.getHeight();
			int maxS = Math.max(outW, outH);
			if (maxS > WORK_MAX_SIDE) {
				float k = (float) WORK_MAX_SIDE / maxS;
				outW = Math.max(1, Math.round(outW * k));
				outH = Math.max(1, Math.round(outH * k));
			}
			Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
			Canvas cv = new Canvas(out);
			Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
			float clampedContrast = PhotoScanOps.clampf(ct, 0.5f, 2f);
			int clampedBrightness = PhotoScanOps.clamp(br, -100, 100);
			if (clampedContrast != 1f || clampedBrightness != 0) {
				float lum = 128f * (1f - clampedContrast) + clampedBrightness;
				p.setColorFilter(new ColorMatrixColorFilter(
					new ColorMatrix(new float[]{
						clampedContrast, 0, 0, 0, lum,
						0, clampedContrast, 0, 0, lum,
						0, 0, clampedContrast, 0, lum,
						0, 0, 0, 1, 0})));
			}
			// A null source rect draws the whole region, scaled into the output size.
			cv.drawBitmap(region, null, new RectF(0, 0, outW, outH), p);
			if (bwNow) {
				int[] argb = new int[outW * outH];
				out.getPixels(argb, 0, outW, 0, 0, outW, outH);
				PhotoScanOps.applyBinaryArgb(argb, thr, 0, 0xFF);
				out.setPixels(argb, 0, outW, 0, 0, outW, outH);
			}
			if (region != source) recycle(region);
			return out;
		} catch (Throwable t) {
			// On failure only the temporary region is recycled, not source, and null signals the
			// fallback.
			if (region != null && region != source) recycle(region);
			return null;
		}
	}

	// ===== 重拍 =====

	private void doRetake() {
		// Guarded by closed, so the back key, cancel() and the retake button together deliver at
		// most one onRetake. Nothing is handed out, so cleanup recycles source, and the callback
		// is posted after dismissal.
		if (closed) return;
		closed = true;
		token.incrementAndGet();
		Callback c = cb;
		try { super.dismiss(); } catch (Throwable ignored) {}
		new Thread(() -> cleanupFromRetake()).start();
		main.post(() -> notifyRetake(c));
	}

	private void cleanupFromRetake() { cleanup(false); }
	private static void notifyRetake(Callback c) { if (c != null) c.onRetake(); }

	/**
	 * shutdown stops bg from taking new work but does not wait for a running task; the 250 ms
	 * pause comes before the preview bitmaps, and source unless keepSrc, are recycled.
	 */
	private void cleanup(boolean keepSrc) {
		try { bg.shutdown(); } catch (Throwable ignored) {}
		try { Thread.sleep(250); } catch (Exception ignored) {}
		recycle(previewSrc);
		recycle(warpedPreview);
		recycle(binaryPreview);
		if (!keepSrc) recycle(source);
	}

	/**
	 * Null and already-recycled bitmaps are skipped and errors are swallowed, so callers may pass
	 * missing or shared bitmaps.
	 */
	private static void recycle(Bitmap b) {
		try { if (b != null && !b.isRecycled()) b.recycle(); } catch (Throwable ignored) {}
	}

	/**
	 * Dismissal from outside makes no callback; closed and the token bump make pending background
	 * results discard themselves. keepSource is read before the cleanup thread starts.
	 */
	@Override public void dismiss() {
		closed = true;
		token.incrementAndGet();
		super.dismiss();
		// 后台清理；keepSource 时不回收 source
		final boolean keep = keepSource;
		new Thread(() -> cleanup(keep)).start();
	}

	@Override public void cancel() {
		// 返回键 = 重拍
		doRetake();
	}

	/**
	 * cb must be set before show, because every closing path reads it.
	 */
	public void showFor(Callback c) {
		this.cb = c;
		show();
	}

	// ====== SeekBar 回调小接口 ======
	public interface SliderCb { void onValue(int v, boolean user); }
	/**
	 * Lets labelledSlider hand back the SeekBar it created, through a lambda that stores it in a
	 * field.
	 */
	public interface SliderOut { void set(SeekBar s); }

	// ====== 自定义画面（原图 / 处理后图 + 可拖动手柄） ======

	public class ScanView extends View {
		/**
		 * Used only for the thumbnails; the main image is drawn with a fresh paint in onDraw.
		 */
		private final Paint imgP = new Paint(Paint.FILTER_BITMAP_FLAG);
		private final Paint quadP = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint handleP = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint labelP = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint edgeBarP = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint edgeStrokeP = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint edgeTriP = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path tmpPath = new Path();
		private final RectF tmpRect = new RectF();
		private int dragIndex = -1; // 0..3，-1=未拖
		/** 当前拖动的那条边（4..7），-1=未拖 */
		private int dragEdge = -1;
		private boolean dragShowOriginal = false; // 拖动边时强制切原图
		/** 拖动结果不可用 → 标红提示 */
		private boolean dragRejected = false;
		/** 红字提示是否由拖边触发 */
		private boolean dragRejectedOnEdge = false;
		/** 拖边起手四角快照（归一化；按住期间基准不变） */
		private double[] dragEdgeBaseNorm = null;
		/** 拖边起手触点（屏幕 px） */
		private float dragDownX = 0f, dragDownY = 0f;

		/** 单行裁剪：当前拖动的手柄（0..7，-1=未拖） */
		private int cropDrag = -1;
		/** 单行裁剪：起手触点（屏幕 px） */
		private float cropDownX = 0f, cropDownY = 0f;
		/** 单行裁剪：起手矩形快照（归一化） */
		private double[] cropBaseNorm = null;
		/** 单行裁剪：框已缩到最小 → 标红提示 */
		private boolean cropRejected = false;
		/** 单行裁剪：框贴到图像边缘 */
		private boolean cropClamped = false;
		/** 框外遮罩 */
		private final Paint cropMaskP = new Paint();
		/**
		 * Reused for the crop frame and the handle outlines; its width and colour are set again
		 * before each use.
		 */
		private final Paint cropLineP = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint cropThinP = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint cropFillP = new Paint(Paint.ANTI_ALIAS_FLAG);

		public ScanView(Context c) {
			super(c);
			quadP.setStyle(Paint.Style.STROKE);
			quadP.setStrokeWidth(dp(2));
			quadP.setColor(0xFF7C6FF0);
			handleP.setStyle(Paint.Style.FILL);
			handleP.setColor(0xFFFFFFFF);
			labelP.setColor(0xFF101018);
			labelP.setTextSize(dp(LABEL_SP));
			labelP.setFakeBoldText(true);
			labelP.setTextAlign(Paint.Align.CENTER);
			// 边长条 / 描边 / 两端三角
			edgeBarP.setStyle(Paint.Style.FILL);
			edgeBarP.setColor(COLOR_EDGE);
			edgeStrokeP.setStyle(Paint.Style.STROKE);
			edgeStrokeP.setStrokeWidth(dp(1.5f));
			edgeStrokeP.setColor(COLOR_HANDLE_OUTLINE);
			edgeTriP.setStyle(Paint.Style.FILL);
			edgeTriP.setColor(COLOR_HANDLE_OUTLINE);
		}

		/**
		 * Converts dp to pixels with the current display density.
		 */
		private float dp(float v) { return v * getResources().getDisplayMetrics().density; }

		/** 当前画面 Bitmap（原图预览 / 处理后预览 / 黑白版） */
		private Bitmap current() {
			// The original preview wins during an edge drag, in compare mode, or while no
			// processed preview exists; otherwise the black-and-white version is drawn when bw is
			// on and ready.
			if ((dragShowOriginal && previewSrc != null) || compareOriginal || warpedPreview == null)
				return previewSrc;
			return (bw && binaryPreview != null) ? binaryPreview : warpedPreview;
		}

		/** 按 CENTER_INSIDE 摆放画面，再画框与手柄 */
		@Override public void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			final int vw = getWidth(), vh = getHeight();
			if (vw <= 0 || vh <= 0) return;

			Bitmap bmp = current();
			if (bmp == null) return;
			// 单行模式恒画原图；整页模式下预览产物仍是单行裁块时先画原图
			Bitmap base = (mode == MODE_ROW) ? previewSrc
				: (resultMode == MODE_PAGE ? bmp : previewSrc);
			// Only a null previewSrc leaves the bitmap chosen by current() in place.
			if (base != null) bmp = base;

			// CENTER_INSIDE 摆放
			final float pad = dp(4), innerW = vw - 2f * pad, innerH = vh - 2f * pad;
			// 拖动期间锁定起手时的纵横比，避免画面跳动
			float imgW = (lockedAspectW > 0) ? lockedAspectW : bmp.getWidth();
			float imgH = (lockedAspectH > 0) ? lockedAspectH : bmp.getHeight();
			if (imgW <= 0 || imgH <= 0) { imgW = bmp.getWidth(); imgH = bmp.getHeight(); }
			// Example: a 1000×1600 view with 8 px padding fits a 1400×1050 image at min(984/1400,
			// 1584/1050) ≈ 0.703, giving 984×738, centred in the view.
			float scale = Math.min(innerW / imgW, innerH / imgH);
			float dw = imgW * scale, dh = imgH * scale;
			float left = (vw - dw) / 2f, top = (vh - dh) / 2f;
			// Touch handling maps through displayRect, which is why the aspect ratio is locked
			// during drags: handles stay under the finger even when the drawn bitmap changes size.
			displayRect.set(left, top, left + dw, top + dh);

			// 黑白成品与看原图时不叠色调滤镜
			Paint imgPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
			// Despite its name, isBinaryDraw is true, and the tone filter is applied, when neither
			// compare mode nor the binary image is drawn; binaryPreview already has the tone LUT
			// baked in.
			boolean isBinaryDraw = !compareOriginal && !(bw && bmp == binaryPreview && binaryPreview != null);
			if (isBinaryDraw) {
				imgPaint.setColorFilter(tonePaint.getColorFilter());
			}
			canvas.drawBitmap(bmp, null, displayRect, imgPaint);

			if (mode == MODE_ROW) {
				drawCropOverlay(canvas);
				drawCropThumb(canvas, vw);
			} else {
				drawQuad(canvas);
				drawEdgeHandles(canvas);
				drawResultThumb(canvas, vw);
			}
			if (mode == MODE_ROW) drawCropLegend(canvas, vw, vh);
			else drawLegend(canvas, vw, vh);
		}

		/** 第 idx 个角 → view 像素 */
		private float[] quadPx(int idx) {
			// Uses the same normalized-to-view mapping as hit testing, so drawn corners and touch
			// targets coincide.
			float x = displayRect.left + (float) (quadNorm[2 * idx] * displayRect.width());
			float y = displayRect.top + (float) (quadNorm[2 * idx + 1] * displayRect.height());
			return new float[]{x, y};
		}

		private void drawQuad(Canvas canvas) {
			float[] px = new float[8];
			for (int i = 0; i < 4; i++) {
				float[] p = quadPx(i);
				px[2 * i] = p[0]; px[2 * i + 1] = p[1];
			}
			// 连线：处理后画面上用橙色虚线
			Paint line = compareOriginal ? quadP
				: cloneStroke(0xFFFF9F43, 2);
			// Over the processed image the quad uses a fresh dashed paint; in compare mode the
			// solid shared quadP is used unchanged.
			if (!compareOriginal) line.setPathEffect(new DashPathEffect(new float[]{dp(9), dp(6)}, 0));
			for (int i = 0; i < 4; i++) {
				int j = (i + 1) % 4;
				canvas.drawLine(px[2 * i], px[2 * i + 1], px[2 * j], px[2 * j + 1], line);
			}
			// 四个拖动点（①②③④），拖动中高亮
			for (int i = 0; i < 4; i++) {
				// handleP is shared, so its colour is set for each corner; the dragged corner gets
				// the highlight.
				handleP.setColor(dragIndex == i ? 0xFFFFD24D : 0xFFFF9F43);
				canvas.drawCircle(px[2 * i], px[2 * i + 1], dp(HANDLE_DRAW_DP), handleP);
				Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
				ring.setStyle(Paint.Style.STROKE);
				ring.setStrokeWidth(dp(2));
				ring.setColor(COLOR_HANDLE_OUTLINE);
				canvas.drawCircle(px[2 * i], px[2 * i + 1], dp(HANDLE_DRAW_DP), ring);
				// Characters from U+2460 onward are circled digits, so corners are labelled ① to ④
				// in TL,TR,BR,BL order.
				canvas.drawText(String.valueOf((char) ('\u2460' + i)), px[2 * i],
					px[2 * i + 1] + dp(4), labelP);
			}
			// 越界/自交警示
			if (dragRejected) {
				// The warning persists until the next accepted move, a new touch-down or the
				// release.
				Paint warn = new Paint(Paint.ANTI_ALIAS_FLAG);
				warn.setColor(0xFFFF6B6B);
				warn.setTextSize(dp(12));
				String msg = dragRejectedOnEdge
					? "这条边裁到头了（再裁框就太扁/自交）——已保留上一个有效框"
					: "框不能自交/太扁——已保留上一个有效框";
				canvas.drawText(msg, dp(10), displayRect.top + dp(16), warn);
			}
		}

		/** 画四条边的拖动长条（正在拖的那条边加亮） */
		private void drawEdgeHandles(Canvas canvas) {
			// Edge bars are placed from the same normalized corners and displayRect as the corner
			// handles.
			if (quadNorm == null) return;
			final float bw2 = displayRect.width(), bh2 = displayRect.height();
			if (bw2 <= 0 || bh2 <= 0) return;
			final float bL = displayRect.left, bT = displayRect.top;
			final float[] px = new float[4], py = new float[4];
			for (int i = 0; i < 4; i++) {
				px[i] = bL + (float) (quadNorm[2 * i] * bw2);
				py[i] = bT + (float) (quadNorm[2 * i + 1] * bh2);
			}
			// The active edge gets a thick highlighted stroke along its full length, underneath
			// its bar.
			if (ScanQuadEdgeOps.isEdge(dragEdge)) {
				int[] ends = ScanQuadEdgeOps.edgeEnds(dragEdge);
				// edgeStrokeP is shared with drawEdgeBar, which sets its width and colour back for
				// the outlines.
				edgeStrokeP.setStyle(Paint.Style.STROKE);
				edgeStrokeP.setStrokeWidth(dp(5f));
				edgeStrokeP.setColor(COLOR_EDGE_ACTIVE);
				canvas.drawLine(px[ends[0]], py[ends[0]], px[ends[1]], py[ends[1]], edgeStrokeP);
			}
			// Edges are numbered 4 to 7 by ScanQuadEdgeOps, after the corner indices; an edge
			// shorter than 22 dp on screen gets no bar.
			for (int e = 4; e <= 7; e++) {
				int[] ends = ScanQuadEdgeOps.edgeEnds(e);
				float x0 = px[ends[0]], y0 = py[ends[0]];
				float x1 = px[ends[1]], y1 = py[ends[1]];
				float len = (float) Math.hypot(x1 - x0, y1 - y0);
				if (len < dp(22f)) continue;   // 太短不绘
				float mx = (x0 + x1) / 2f, my = (y0 + y1) / 2f;
				float ang = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
				drawEdgeBar(canvas, mx, my, ang, len, e == dragEdge);
			}
		}

		/** 画一枚边长条（沿边为主轴，两端小三角） */
		private void drawEdgeBar(Canvas canvas, float cx, float cy, float angleDeg, float edgeLen, boolean active) {
			// Example: an edge 100 dp long gives min(20, 22) = 20 dp per half; one 60 dp long
			// gives 13.2 dp.
			float halfBar = Math.min(dp(EDGE_BAR_LEN_DP) / 2f, edgeLen * 0.22f);   // 半条长
			float halfT = dp(EDGE_BAR_THICK_DP) / 2f;
			canvas.save();
			// Rotating the canvas by the edge angle around the midpoint lets the bar be drawn as
			// an axis-aligned rounded rect; restore undoes the rotation.
			canvas.rotate(angleDeg, cx, cy);
			tmpRect.set(cx - halfBar, cy - halfT, cx + halfBar, cy + halfT);
			edgeBarP.setColor(active ? COLOR_EDGE_ACTIVE : COLOR_EDGE);
			canvas.drawRoundRect(tmpRect, halfT, halfT, edgeBarP);
			edgeStrokeP.setStyle(Paint.Style.STROKE);
			edgeStrokeP.setStrokeWidth(dp(1.5f));
			edgeStrokeP.setColor(COLOR_HANDLE_OUTLINE);
			canvas.drawRoundRect(tmpRect, halfT, halfT, edgeStrokeP);
			// Arrow triangles at each end are drawn only when the half-length exceeds 11 dp; below
			// the 20 dp cap, that means edges longer than 50 dp.
			if (halfBar > dp(11f)) {
				final float gap = Math.min(halfT * 1.6f, dp(6f));
				float tri = dp(5f);
				float inset = dp(3f);
				tmpPath.reset();
				tmpPath.moveTo(cx - halfBar + inset, cy);
				tmpPath.lineTo(cx - halfBar + inset + tri, cy - gap);
				tmpPath.lineTo(cx - halfBar + inset + tri, cy + gap);
				tmpPath.close();
				canvas.drawPath(tmpPath, edgeTriP);
				tmpPath.reset();
				tmpPath.moveTo(cx + halfBar - inset, cy);
				tmpPath.lineTo(cx + halfBar - inset - tri, cy - gap);
				tmpPath.lineTo(cx + halfBar - inset - tri, cy + gap);
				tmpPath.close();
				canvas.drawPath(tmpPath, edgeTriP);
			}
			canvas.restore();
		}

		/** 单行裁剪框 → view 像素 [l,t,r,b] */
		private double[] cropDisplayPx() {
			// Null until the crop exists and layout has given displayRect a size.
			if (cropNorm == null) return null;
			float bw = displayRect.width(), bh = displayRect.height();
			if (bw <= 0 || bh <= 0) return null;
			return new double[]{
				displayRect.left + cropNorm[0] * bw,
				displayRect.top + cropNorm[1] * bh,
				displayRect.left + cropNorm[2] * bw,
				displayRect.top + cropNorm[3] * bh};
		}

		/** 单行裁剪：框外遮罩 + 框线 + 网格 + 8 个手柄 */
		private void drawCropOverlay(Canvas canvas) {
			float bw = displayRect.width(), bh = displayRect.height();
			if (bw <= 0 || bh <= 0 || cropNorm == null) return;
			float l = displayRect.left + (float) (cropNorm[0] * bw);
			float t = displayRect.top + (float) (cropNorm[1] * bh);
			float r = displayRect.left + (float) (cropNorm[2] * bw);
			float b = displayRect.top + (float) (cropNorm[3] * bh);
			// 框外遮罩（框内就是送识别的那一块）
			cropMaskP.setColor(COLOR_CROP_MASK);
			// Four bands darken the area outside the box: full width above and below it, and left
			// and right only between t and b, so no area is darkened twice.
			canvas.drawRect(displayRect.left, displayRect.top, displayRect.right, t, cropMaskP);
			canvas.drawRect(displayRect.left, b, displayRect.right, displayRect.bottom, cropMaskP);
			canvas.drawRect(displayRect.left, t, l, b, cropMaskP);
			canvas.drawRect(r, t, displayRect.right, b, cropMaskP);
			// 框线（两道：深色衬底 + 青线）
			cropLineP.setStyle(Paint.Style.STROKE);
			cropLineP.setStrokeWidth(dp(4));
			cropLineP.setColor(COLOR_HANDLE_OUTLINE);
			canvas.drawRect(l, t, r, b, cropLineP);
			cropLineP.setStrokeWidth(dp(2));
			cropLineP.setColor(COLOR_CROP);
			canvas.drawRect(l, t, r, b, cropLineP);
			// 框内三等分细网格
			cropThinP.setStyle(Paint.Style.STROKE);
			cropThinP.setStrokeWidth(dp(1));
			cropThinP.setColor(0x6633D1FF);
			// The thirds grid is skipped when either side of the box is 30 dp or less.
			if (r - l > dp(30) && b - t > dp(30)) {
				for (int i = 1; i <= 2; i++) {
					float gx = l + (r - l) * i / 3f, gy = t + (b - t) * i / 3f;
					canvas.drawLine(gx, t, gx, b, cropThinP);
					canvas.drawLine(l, gy, r, gy, cropThinP);
				}
			}
			// 8 个手柄：四角方块 + 四边中点圆点
			double[] seg = {l, t, r, b};
			// Handle positions come from RectCropOps.handlePoint on the same view-pixel l,t,r,b
			// that pickCropHandle passes to RectCropOps.pick, so drawn and touchable handles line
			// up.
			for (int h = 0; h < 8; h++) {
				double[] p = RectCropOps.handlePoint(seg, h);
				if (p == null) continue;
				float px = (float) p[0], py = (float) p[1];
				cropFillP.setStyle(Paint.Style.FILL);
				cropFillP.setColor(cropDrag == h ? COLOR_CROP_ACTIVE : COLOR_CROP);
				cropLineP.setStyle(Paint.Style.STROKE);
				cropLineP.setStrokeWidth(dp(2));
				cropLineP.setColor(COLOR_HANDLE_OUTLINE);
				if (RectCropOps.isCorner(h)) {
					float half = dp(CROP_CORNER_DRAW_DP) / 2f;
					tmpRect.set(px - half, py - half, px + half, py + half);
					canvas.drawRect(tmpRect, cropFillP);
					canvas.drawRect(tmpRect, cropLineP);
				} else {
					float rad = dp(CROP_MID_DRAW_DP);
					canvas.drawCircle(px, py, rad, cropFillP);
					canvas.drawCircle(px, py, rad, cropLineP);
				}
			}
		}

		/**
		 * The bottom line shows a single message in priority order: rejected, clamped, busy, slow
		 * device.
		 */
		private void drawCropLegend(Canvas canvas, int vw, int vh) {
			Paint lp = new Paint(Paint.ANTI_ALIAS_FLAG);
			lp.setTextSize(dp(11.5f));
			lp.setColor(0xFFBDBDD0);
			canvas.drawText("【原图 · 单行裁剪】框外变暗 = 会被裁掉；四角方块/四边中点圆点共 8 个手柄可拖；右上小窗 = 裁剪成品",
				dp(8), dp(14), lp);
			if (cropRejected) {
				lp.setColor(0xFFFF6B6B);
				canvas.drawText("裁剪框已到最小（原图短边 5%）——再缩就框不住一整行了；已保留上一个有效裁剪框",
					dp(8), vh - dp(6), lp);
			} else if (cropClamped) {
				lp.setColor(COLOR_CROP_ACTIVE);
				canvas.drawText("裁剪框已贴到图像边缘（不能再往外拖了）", dp(8), vh - dp(6), lp);
			} else if (renderInFlight) {
				lp.setColor(COLOR_CROP_ACTIVE);
				canvas.drawText("⏳ 裁剪成品更新中…（框始终跟手）", dp(8), vh - dp(6), lp);
			} else if (degradeToDragEnd) {
				lp.setColor(0xFFFF9F43);
				canvas.drawText("本机较慢：松手后更新裁剪成品（框始终跟手）", dp(8), vh - dp(6), lp);
			}
		}

		/**
		 * The top caption follows the same order as current(): edge drag, compare mode, no preview
		 * yet, processed.
		 */
		private void drawLegend(Canvas canvas, int vw, int vh) {
			Paint lp = new Paint(Paint.ANTI_ALIAS_FLAG);
			lp.setTextSize(dp(11.5f));
			lp.setColor(0xFFBDBDD0);
			String mode;
			if (dragShowOriginal) mode = "【原图·拖边中】青色长条 = 裁边（框与画面同一坐标系，1:1 跟手）；右上小窗 = 成品预览";
			else if (compareOriginal) mode = "【原图】拖 ①②③④ = 框四角；拖青色长条 = 裁边（整条边平移）";
			else if (warpedPreview == null) mode = "【原图】正在生成「处理后」预览…（①②③④ 与四条青色边都可先拖）";
			else mode = "【处理后·实时】橙虚线 = 框在原图上的位置；青色长条 = 裁边";
			canvas.drawText(mode, dp(8), dp(14), lp);
			if (renderInFlight) {
				lp.setColor(0xFFFFD24D);
				canvas.drawText("⏳ 预览更新中…", dp(8), vh - dp(6), lp);
			} else if (degradeToDragEnd) {
				lp.setColor(0xFFFF9F43);
				canvas.drawText("本机较慢：松手后更新预览（①②③④ 与四条青色边始终跟手）", dp(8), vh - dp(6), lp);
			}
		}

		/**
		 * Returns a fresh paint, so the dash effect added in drawQuad never reaches the shared
		 * quadP.
		 */
		private Paint cloneStroke(int color, float widthDp) {
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			p.setStyle(Paint.Style.STROKE);
			p.setStrokeWidth(dp(widthDp));
			p.setColor(color);
			return p;
		}

		/** 拖边时右上角的成品小窗 */
		private void drawResultThumb(Canvas canvas, int vw) {
			// Shown only during edge drags. Example at density 2 in a 1000 px view: width is
			// min(300, 400) = 300; a 1000×2000 preview gives height 600, which exceeds 300, so
			// both sides are halved to 150×300.
			if (!dragShowOriginal) return;
			Bitmap bmp = (bw && binaryPreview != null) ? binaryPreview : warpedPreview;
			if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) return;
			float maxW = dp(150);
			float w = Math.min(maxW, vw * 0.40f);
			float h = bmp.getHeight() * (w / bmp.getWidth());
			if (h > dp(150)) { float k = dp(150) / h; w *= k; h *= k; }
			float thumbLeft = vw - w - dp(10), thumbTop = dp(26);
			Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
			back.setColor(0xCC101018);
			canvas.drawRect(thumbLeft - dp(4), thumbTop - dp(16), thumbLeft + w + dp(4), thumbTop + h + dp(4), back);
			canvas.drawBitmap(bmp, null, new RectF(thumbLeft, thumbTop, thumbLeft + w, thumbTop + h), imgP);
			Paint mini = new Paint(Paint.ANTI_ALIAS_FLAG);
			mini.setStyle(Paint.Style.STROKE);
			mini.setStrokeWidth(dp(1.5f));
			mini.setColor(COLOR_EDGE);
			canvas.drawRect(thumbLeft, thumbTop, thumbLeft + w, thumbTop + h, mini);
			Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
			txt.setTextSize(dp(10.5f));
			txt.setColor(COLOR_EDGE);
			canvas.drawText("成品预览（实时）", thumbLeft, thumbTop - dp(5), txt);
		}

		/** 单行裁剪成品小窗 */
		private void drawCropThumb(Canvas canvas, int vw) {
			// Drawn only when the stored preview came from row mode, so a page-mode warp is never
			// shown as the crop result.
			if (resultMode != MODE_ROW) return;
			Bitmap bmp = (bw && binaryPreview != null) ? binaryPreview : warpedPreview;
			if (bmp == null || bmp.getWidth() <= 0 || bmp.getHeight() <= 0) return;
			float maxW = dp(150);
			float w = Math.min(maxW, vw * 0.40f);
			float h = bmp.getHeight() * (w / bmp.getWidth());
			if (h > dp(150)) { float k = dp(150) / h; w *= k; h *= k; }
			float thumbLeft = vw - w - dp(10), thumbTop = dp(26);
			Paint back = new Paint(Paint.ANTI_ALIAS_FLAG);
			back.setColor(0xCC101018);
			canvas.drawRect(thumbLeft - dp(4), thumbTop - dp(16), thumbLeft + w + dp(4), thumbTop + h + dp(4), back);
			canvas.drawBitmap(bmp, null, new RectF(thumbLeft, thumbTop, thumbLeft + w, thumbTop + h), imgP);
			Paint mini = new Paint(Paint.ANTI_ALIAS_FLAG);
			mini.setStyle(Paint.Style.STROKE);
			mini.setStrokeWidth(dp(1.5f));
			mini.setColor(COLOR_CROP);
			canvas.drawRect(thumbLeft, thumbTop, thumbLeft + w, thumbTop + h, mini);
			Paint txt = new Paint(Paint.ANTI_ALIAS_FLAG);
			txt.setTextSize(dp(10.5f));
			txt.setColor(COLOR_CROP);
			String label = "成品预览（实时）· 单行裁剪";
			// 文字右对齐到小窗右边，但不出左界
			float tw = txt.measureText(label);
			canvas.drawText(label, Math.max(dp(6), thumbLeft + w - tw), thumbTop - dp(5), txt);
		}

		// ====== 触点 → 最近的角（命中半径 HANDLE_TOUCH_DP）======
		private int pickHandle(float tx, float ty) {
			// Starting bestD at the touch radius means only corners strictly closer than 30 dp
			// count, and the nearest of those wins.
			if (displayRect.width() <= 0) return -1;
			int best = -1;
			float bestD = dp(HANDLE_TOUCH_DP);
			for (int i = 0; i < 4; i++) {
				float px = displayRect.left + (float) (quadNorm[2 * i] * displayRect.width());
				float py = displayRect.top + (float) (quadNorm[2 * i + 1] * displayRect.height());
				float d = (float) Math.hypot(tx - px, ty - py);
				if (d < bestD) { bestD = d; best = i; }
			}
			return best;
		}

		/** 触点 → 最近的边 */
		private int pickEdge(float tx, float ty) {
			// Both the corner radius and the edge radius are passed, so ScanQuadEdgeOps.pick may
			// return a corner index instead of an edge; onTouchEvent handles both.
			double[] px = displayQuadPx();
			if (px == null) return -1;
			return ScanQuadEdgeOps.pick(px, tx, ty, dp(HANDLE_TOUCH_DP), dp(EDGE_TOUCH_DP),
				EDGE_END_GUARD);
		}

		/** 当前四角归一化 → view 像素 8 值 */
		private double[] displayQuadPx() {
			// Null until layout gives displayRect a size.
			if (quadNorm == null) return null;
			float bw = displayRect.width(), bh = displayRect.height();
			if (bw <= 0 || bh <= 0) return null;
			double[] q = new double[8];
			for (int i = 0; i < 4; i++) {
				q[2 * i] = displayRect.left + quadNorm[2 * i] * bw;
				q[2 * i + 1] = displayRect.top + quadNorm[2 * i + 1] * bh;
			}
			return q;
		}

		// ====== 拖角：触点绝对定位该角，拒收不可用四角 ======
		private void moveHandle(int idx, float tx, float ty) {
			// The finger places the corner absolutely, clamped to the image. Validity is checked
			// in preview pixels, and a rejected position leaves quadNorm unchanged and shows the
			// warning.
			if (displayRect.width() <= 0 || displayRect.height() <= 0) return;
			double nx = PhotoScanOps.clampd((tx - displayRect.left) / displayRect.width(), 0, 1);
			double ny = PhotoScanOps.clampd((ty - displayRect.top) / displayRect.height(), 0, 1);
			double[] dragged = quadNorm.clone();
			dragged[2 * idx] = nx;
			dragged[2 * idx + 1] = ny;
			// 换算到预览像素检查可用性
			double[] depixed = new double[8];
			for (int i = 0; i < 4; i++) {
				depixed[2 * i] = dragged[2 * i] * previewSrc.getWidth();
				depixed[2 * i + 1] = dragged[2 * i + 1] * previewSrc.getHeight();
			}
			if (!PhotoScanOps.isUsableQuad(depixed, previewSrc.getWidth(), previewSrc.getHeight())) {
				dragRejected = true;
				invalidate();
				return;
			}
			dragRejected = false;
			quadNorm = dragged;
			invalidate();
			if (degradeToDragEnd) { renderInFlight = true; updateStatus(); } // 降级时只标记等待，松手再算
			else scheduleRecomputeDrag();
		}

		/**
		 * 拖边：从起手四角快照按触点增量平移整条边；
		 * 结果不可用、朝向翻转或面积过小则拒收。
		 */
		private void moveEdge(int edge, float tx, float ty) {
			// Deltas are measured from the touch-down point and applied to the quad snapshot taken
			// then, so they do not build up error across many moves.
			if (!ScanQuadEdgeOps.isEdge(edge) || dragEdgeBaseNorm == null || previewSrc == null) return;
			float bw = displayRect.width(), bh = displayRect.height();
			if (bw <= 0 || bh <= 0) return;
			int vw = previewSrc.getWidth(), vh = previewSrc.getHeight();
			if (vw <= 0 || vh <= 0) return;
			// Screen deltas convert to preview pixels through displayRect; for example, a 35 px
			// move on a 700 px-wide display of a 1400 px preview is 70 px.
			double dxPx = (tx - dragDownX) / bw * vw;
			double dyPx = (ty - dragDownY) / (double) bh * vh;
			double[] srcPts = new double[8];
			for (int i = 0; i < 4; i++) {
				srcPts[2 * i] = dragEdgeBaseNorm[2 * i] * vw;
				srcPts[2 * i + 1] = dragEdgeBaseNorm[2 * i + 1] * vh;
			}
			double[] moved = ScanQuadEdgeOps.dragEdge(srcPts, edge, dxPx, dyPx,
				24.0, vw, (double) vh);
			// 新框面积须不小于起手框的 20%，且朝向不变
			double env = 0.2 * Math.abs(ScanQuadEdgeOps.signedArea2(srcPts));
			// The checks compare with the touch-down quad, so the 20% area floor stays fixed while
			// the box shrinks during one drag.
			if (moved == null || !PhotoScanOps.isUsableQuad(moved, vw, vh)
				|| !ScanQuadEdgeOps.sameOrientation(srcPts, moved)
				|| Math.abs(ScanQuadEdgeOps.signedArea2(moved)) < env) {
				dragRejected = true;
				dragRejectedOnEdge = true;
				invalidate();
				return;
			}
			dragRejected = false;
			dragRejectedOnEdge = false;
			// An accepted result is stored normalized against the preview size.
			quadNorm = toNorm(moved, vw, vh);
			invalidate();
			if (degradeToDragEnd) { renderInFlight = true; updateStatus(); }
			else scheduleRecomputeDrag();
		}

		// ====== 单行裁剪：触点 → 8 手柄 ======

		/** 单行裁剪：触点 → 最近手柄（命中半径 CROP_TOUCH_DP） */
		private int pickCropHandle(float tx, float ty) {
			double[] px = cropDisplayPx();
			if (px == null) return -1;
			return RectCropOps.pick(px, tx, ty, dp(CROP_TOUCH_DP));
		}

		/** 单行裁剪：按起手快照 + 触点增量调整裁剪矩形（在预览像素里算） */
		private void moveCrop(int handle, float tx, float ty) {
			if (cropBaseNorm == null || previewSrc == null) return;
			float bw = displayRect.width(), bh = displayRect.height();
			if (bw <= 0 || bh <= 0) return;
			int sw = previewSrc.getWidth(), sh = previewSrc.getHeight();
			if (sw <= 0 || sh <= 0) return;
			// Same delta-from-snapshot scheme as moveEdge, in preview pixels.
			double dxPx = (double) (tx - cropDownX) / bw * sw;
			double dyPx = (double) (ty - cropDownY) / bh * sh;
			double minSide = cropMinSidePx(sw, sh);
			double[] basePx = RectCropOps.toPx(cropBaseNorm, sw, sh);
			if (basePx == null) return;
			// raw is the unconstrained drag and decides rejection and the clamped flag; dragged is
			// the constrained rectangle that gets stored.
			double[] raw = RectCropOps.dragRaw(basePx, handle, dxPx, dyPx);
			double[] dragged = RectCropOps.drag(basePx, handle, dxPx, dyPx, minSide, sw, sh);
			// 拖拽结果无效 → 拒收
			if (raw == null || dragged == null) {
				cropRejected = true;
				cropClamped = false;
				invalidate();
				return;
			}
			if (RectCropOps.tooSmall(raw, minSide)) {
				cropRejected = true;
				cropClamped = false;
				invalidate();
				return;
			}
			cropRejected = false;
			cropClamped = RectCropOps.outOfBounds(raw, sw, sh);
			// Marks the box as user-set, so later detection results no longer seed it.
			cropNorm = RectCropOps.clampNorm(RectCropOps.toNorm(dragged, sw, sh));
			cropUserMoved = true;
			invalidate();
			if (degradeToDragEnd) { renderInFlight = true; updateStatus(); }
			else scheduleRecomputeDrag();
		}

		// ====== 手指追踪 ======
		@Override public boolean onTouchEvent(MotionEvent e) {
			// 单行裁剪模式另行处理
			if (mode == MODE_ROW) return onTouchCrop(e);
			// Page mode: corner pick first, then edge pick, with the rest of the gesture routed by
			// whichever was hit.
			float tx = e.getX(), ty = e.getY();
			switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					dragIndex = pickHandle(tx, ty);
					dragEdge = -1;
					dragRejected = false;
					dragRejectedOnEdge = false;
					// Corners win over edges because the corner pick runs first.
					if (dragIndex < 0) {
						// 角未命中 → 试拾取边
						int e2 = pickEdge(tx, ty);
						if (ScanQuadEdgeOps.isEdge(e2)) {
							dragEdge = e2;
							dragEdgeBaseNorm = quadNorm != null ? quadNorm.clone() : null;
							dragDownX = tx;
							dragDownY = ty;
							// Edge drags switch the view to the original preview, so the box and
							// the image share one coordinate system.
							dragShowOriginal = previewSrc != null;
						} else if (e2 >= 0) {
							// pick 返回角序号时按拖角处理
							dragIndex = e2;
						}
					}
					if (dragIndex >= 0 || dragEdge >= 0) {
						// 拖边锁定原图纵横比，拖角锁定当前画面纵横比
						Bitmap cur = (dragEdge >= 0 && previewSrc != null) ? previewSrc : current();
						// Locks the aspect of the bitmap that will be drawn: the original during
						// edge drags, the current image for corner drags.
						lockedAspectW = cur != null ? cur.getWidth() : 0f;
						lockedAspectH = cur != null ? cur.getHeight() : 0f;
						// Stops a scrolling parent from intercepting the gesture mid-drag.
						try { if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true); }
						catch (Throwable ignored) {}
						renderInFlight = true;
						scheduleRecomputeDrag(); // 起手即触一次（之后实时节流）
						updateStatus();
						invalidate();
						return true;
					}
					// Returning false on down leaves the rest of this gesture to other views.
					return false;
				case MotionEvent.ACTION_MOVE:
					if (dragIndex >= 0) { moveHandle(dragIndex, tx, ty); return true; }
					if (dragEdge >= 0) { moveEdge(dragEdge, tx, ty); return true; }
					return false;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// 松手（或取消）后立刻重算
					if (dragIndex >= 0 || dragEdge >= 0) {
						dragIndex = -1;
						dragEdge = -1;
						dragEdgeBaseNorm = null;
						dragShowOriginal = false;
						dragRejected = false;
						dragRejectedOnEdge = false;
						lockedAspectW = 0;
						lockedAspectH = 0;
						invalidate();
						// Release clears the drag state and the aspect lock and asks for an
						// immediate render, which also serves the update-on-release mode.
						scheduleRecompute(0);
						updateStatus();
						return true;
					}
					return false;
			}
			return false;
		}

		/** 单行裁剪触摸：起手记快照，之后按触点增量调整矩形 */
		private boolean onTouchCrop(MotionEvent e) {
			float tx = e.getX(), ty = e.getY();
			switch (e.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					cropRejected = false;
					cropClamped = false;
					cropDrag = pickCropHandle(tx, ty); // 只有 8 个手柄可拖
					if (cropDrag >= 0) {
						// Snapshot of the box at touch-down; moveCrop applies every later delta to
						// it.
						cropBaseNorm = cropNorm != null ? cropNorm.clone() : null;
						cropDownX = tx;
						cropDownY = ty;
						// 锁定原图纵横比
						if (previewSrc != null) {
							lockedAspectW = previewSrc.getWidth();
							lockedAspectH = previewSrc.getHeight();
						}
						try { if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true); }
						catch (Throwable ignored) {}
						renderInFlight = true;
						scheduleRecomputeDrag();
						updateStatus();
						invalidate();
						return true;
					}
					return false;
				case MotionEvent.ACTION_MOVE:
					if (cropDrag >= 0) { moveCrop(cropDrag, tx, ty); return true; }
					return false;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (cropDrag >= 0) {
						cropDrag = -1;
						cropBaseNorm = null;
						cropRejected = false;
						cropClamped = false;
						lockedAspectW = 0;
						lockedAspectH = 0;
						invalidate();
						// Release requests a final render with no extra delay, which also serves
						// the update-on-release mode.
						scheduleRecompute(0);
						updateStatus();
						return true;
					}
					return false;
			}
			return false;
		}
	}
}
