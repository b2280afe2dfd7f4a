/*
 * Holds the user-facing Chinese text for the photo-to-score recognition flow: quota notices,
 * shooting tips, retake and failure guidance, bar-count confirmation prompts, teacher assignment
 * text, feature-off notices and publish-scope labels. Nearly everything is a constant. Three
 * static methods build text: one clamps quota counts, one maps a progress percentage to a stage
 * message, and one returns a fixed teacher note. No state is kept and no call order is needed.
 */
package com.alsanex.photo;


/**
 * Final with a private constructor, so it is only ever used through its static members.
 */
public final class PhotoOcrCopy {
    private PhotoOcrCopy() {}

    /**
     * These values are lookup keys rather than display text, so editing them changes the key
     * itself.
     */
    public static final String INTENT_EXTRA_FROM_TEACHER = "from_teacher";
    public static final String INTENT_EXTRA_ASSIGN_TITLE = "assign_title";

    /**
     * Each count passes through Math.max(0, x), so negatives show as 0. For example, quotaLine(-2,
     * 5) gives "免费 0 次 · 已购 5 次…". There is no upper clamp.
     */
    public static String quotaLine(int freeLeft, int paid) {
        return "识别额度：免费 " + Math.max(0, freeLeft) + " 次 · 已购 " + Math.max(0, paid) + " 次（没能识别不扣额度；命中共享曲库也不扣额度）";
    }

    /**
     * The prefix ends with a full stop and the action text begins with a space, so together they
     * read as one message when joined in that order.
     */
    public static final String QUOTA_INSUFFICIENT_PREFIX = "识别额度不足，无法开始识别。";
    public static final String QUOTA_INSUFFICIENT_ACTION = " 请先开通/购买识别额度后再试；已开通仍提示不足，请联系客服。";

    public static final String OCR_INTRO = "拍纸质乐谱 → 我们服务器识别成 MusicXML 草稿 → 进校对页改错 → 入库。\n【收费功能】每次成功识别消耗 1 次识别额度；失败不扣额度。";
    public static final String OCR_LEAVE_HINT = "识别中可以离开本页面，识别完成后会发通知提醒";

    public static final String MANUAL_CAPS = "插入音会自动占用右邻休止符（不用手动挪）；这一行补挤了用「⬅ 顺移」把后面的音移开；补完做「小节守恒」检查（每小节时值之和 = 拍号），不通过不让保存。";
    /**
     * Begins mid-sentence with "px）", completing FAR_BEFORE_UPLOAD, which ends with "约 ". A
     * spacing number fits between the two. The 10px limit is only stated in the text; nothing here
     * checks it.
     */
    public static final String FAR_BEFORE_UPLOAD_TAIL = "px，低于 10px 引擎会直接判为不可靠并整页丢弃）。\n请「再靠近一点、一次只拍 2–3 行」重拍——实测这样能把硬失败从 3/8 降到 0/8。";
    public static final String RETAKE_MAIN_V2 = "最后一行请拍全";
    public static final String RETAKE_HINT = "请重新拍摄，尽量让最后一行也拍完整";
    public static final String HINT_DEFAULT = "请重点核对最后一行的小节数";
    public static final String SUSPECT_ENGINE = "这一页引擎自己也没把握，请核对小节数";
    public static final String SUSPECT_DEFAULT = "这一页可能没认全，请对照原谱核对小节数";
    public static final String SUSPECT_DEFAULT_TEACHER = "这一页可能没认全，请对照原谱核对最后一行的小节数";
    public static final String SUSPECT_TOO_LITTLE = "可能没认全，请靠近一点、一次只拍 2–3 行，并核对最后一行的小节数";
    public static final String SUSPECT_RHYTHM = "这一页的拍子可能不对，请核对小节数";
    public static final String FAR_BEFORE_UPLOAD = "这一张看起来离得有点远（谱表线间距约 ";
    public static final String MANUAL_HOW = "或者手动补上：点「补最后一行」，缺几个音就补几个，右侧会自动让位；补完会自动检查小节是否守恒。";
    /**
     * Opens with a parenthesis, so it reads as a suffix to RETAKE_MAIN_V2.
     */
    public static final String RETAKE_MAIN_V2_TAIL = "（从行首谱号一直拍到行末小节线）";
    public static final String RETAKE_HOW = "一次拍 2–3 行 · 拍近一点 · 正对谱面";
    public static final String PAID_HOW = "可以用高精度引擎重试一次（消耗 1 次额度），或提交人工补录。";
    public static final String FAIL_NO_CHARGE = "本次没能识别，额度未扣除（与服务端一致）";
    public static final String RETAKE_HINT_TOO_LITTLE = "请靠近一点，一次只拍 2–3 行";

    public static final String TEACHER_ASSIGN_NOW = "📤 一键布置给班级/学生";
    public static final String TEACHER_NEXT_ASSIGN = "保存后可直接「一键布置」给班级/学生（会带到布置页）";
    public static final String CONFIRM_ASK = "请对照原谱数一下小节数，和上面显示的一致吗？\n（未确认前不会入库）";
    public static final String CONFIRM_YES = "一致，继续";
    public static final String CONFIRM_NO = "不一致 / 我数不准";
    public static final String EXIT_TITLE = "下一步怎么办";
    public static final String EXIT_RETAKE = "① 重拍（推荐）";
    public static final String EXIT_MANUAL = "② 手动补（进校对页）";
    public static final String EXIT_MANUAL_V2 = "补最后一行 / 补小节";
    public static final String EXIT_PAID = "③ 付费兜底";
    public static final String EXIT_PAID_TODO = "（本版不做）";
    public static final String EXIT_PAID_V2 = "用高精度引擎重试 / 人工帮我补";

    public static final String LIVE_NOT_READY = "取景预览还没准备好，请稍等一秒再拍";
    public static final String LIVE_READY = "📷 取景预览已就绪：把谱面对准引导框（一次 2–3 行）";
    public static final String LIVE_NO_PERMISSION = "📷 未授予相机权限 ⇒ 没有实时取景预览；点「📸 拍照」仍可用系统相机拍（功能不受影响）";
    /**
     * Ends with "≈ ", leaving room for a measured value after it.
     */
    public static final String LIVE_METRICS_PREFIX = "📊 实时线距 ≈ ";

    public static final String TOO_FAR_HINT = "再靠近一点";
    public static final String FROM_CACHE_SERVER = "已命中服务器缓存（同一张图/同一页只识别一次，本次不消耗额度）";
    public static final String FROM_CACHE_HIT = "已从共享曲库获取（本次不消耗识别额度）";
    public static final String FAILED_MAIN = "这一页没认出来";
    public static final String FAILED_MAIN_ALT_TRISTATE = "这一页没能识别";
    public static final String FAILED_SUB = "请按提示重拍或人工补录";
    public static final String FAILED_NO_ENGINE_TEXT = "引擎没有返回可用输出（返回内容里没有 MusicXML）";

    public static final String TEACHER_CARD_TITLE = "📷 拍照识谱";
    public static final String TEACHER_CARD_DESC = "拍教材 → 变成可布置的电子谱";
    public static final String TEACHER_OCR_INTRO = "拍一页教材 → 识别成电子谱 → 校对 → 存进曲库 → 直接布置给班级/学生。\n老师拍的谱**只对你自己 + 被布置到的班级/学生可见**，不进入公共曲库。";
    public static final String TEACHER_PICK_BUTTON = "＋ 拍照识谱";
    public static final String TEACHER_SAVED_TITLE = "✅ 已存进你的曲库";
    public static final String TEACHER_AFTER_SAVE = "已存进你的曲库，可以直接布置给班级/学生";

    /**
     * Returns a literal that spells out CONFIRM_YES, then " ⇒ ", then TEACHER_NEXT_ASSIGN. Editing
     * either constant does not change this text.
     */
    public static String teacherConfirmNote() {
        return "一致，继续 ⇒ 保存后可直接「一键布置」给班级/学生（会带到布置页）";
    }

    public static final String FEATURE_DISABLED = "📴 拍照识谱功能暂未开放（服务端已关闭该功能）。\n· 这不是故障，也没有消耗你的识别额度；\n· 「🔗 从共享曲库获取」仍然可用——已识别过的页面照样能直接取来练习；\n· 想现在就把谱做出来，可以改用「🎧 录参考（音频转录）」或「手动点谱」。";
    public static final String FEATURE_DISABLED_SHORT = "拍照识谱功能暂未开放（服务端已关闭）";
    public static final String TECH_TOGGLE_SHOW = "🔧 技术详情（排查用，点开）";
    public static final String TECH_TOGGLE_HIDE = "🔧 技术详情（点此收起）";
    /**
     * The listed field names are quoted verbatim, so they only stay accurate while those fields
     * keep these names.
     */
    public static final String TECH_NOTE = "以下字段官方口径为「仅供排查、不要直接显示」：triggered / n_staves_img / n_systems_img / omr_per_system_measures（引擎每行小节数，切分本身不匀）。";
    public static final String FEATURE_RECHECK = "🔄 重新检测功能状态";

    /**
     * The thresholds are checked in order. A value of 0 or less gives the preparing text, 1–29 the
     * preprocessing text, and 30–99 the upload text with p inserted before "%）". For example, p =
     * 45 gives "正在上传并识别…（45%）". Anything at 100 or above gives the done text.
     */
    public static String progressText(int p) {
        if (p <= 0) return "正在准备…";
        if (p < 30) return "正在预处理照片（裁切谱表 / 校正 / 压缩）…";
        if (p < 100) return "正在上传并识别…（" + p + "%）";
        return "识别完成，正在准备校对页…";
    }

    public static final String VIEWFINDER_TITLE = "📐 取景框引导（照此对齐再拍）";
    public static final String VIEWFINDER_GUIDE = "对齐 2–3 行，左右拍到谱号和小节线";
    public static final String SHOOT_TIPS = "取景提示：一次只拍 2–3 行、每行拍全（左到谱号、右到行末小节线）、尽量正对、占满画面（线距 ≥10px）、拍歪了会自动转正";

    /**
     * FAIL_GUIDE_BODY hardcodes "3 次", so changing this number alone leaves the body still saying
     * 3.
     */
    public static final int FAIL_GUIDE_THRESHOLD = 3;
    public static final String FAIL_GUIDE_TITLE = "拍照识谱连续失败";
    public static final String FAIL_GUIDE_BODY = "这张照片已经试了 3 次仍没识别好。建议改用下面两条通路（都不用额外付费）：\n· 录参考（音频转录）：老师弹一遍，系统听音生成标准谱；\n· 手动点谱：直接在核对页手动录入/修改音符。\n也可以换一张更清晰的照片（只拍一行/一组谱表、纸面平整、避免反光）再试。";

    public static final String COPYRIGHT_NOTICE = "仅供个人教学使用，请勿传播受版权保护的教材内容";
    public static final String PUBLISH_TITLE = "发布到共享曲库";
    public static final String PUBLISH_SCOPE_PRIVATE = "仅本人可见（默认）";
    public static final String PUBLISH_SCOPE_CLASS = "同班/同师可见（老师可显式选择）";
    public static final String PUBLISH_SCOPE_PUBLIC = "公共领域（任何人可见）";
    /**
     * Quotes the private and class scope labels by their leading words, so renaming those labels
     * should be mirrored here.
     */
    public static final String PUBLISH_TEXTBOOK_BLOCK = "教材内容不允许选择「公共领域」（版权要求）：教材/受版权保护的谱面只能在本人或同班范围内共享，请在「仅本人可见」或「同班/同师可见」里选一个。";

    /**
     * Lowercase ASCII tags rather than display text, unlike the other constants.
     */
    public static final String SOURCE_STUDENT = "student";
    public static final String SOURCE_TEACHER = "teacher";
}
