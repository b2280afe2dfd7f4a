package com.alsanex.ui.screens

// 写入合并识别结果：识别完成（合并 N 页）或识别失败
internal class SetRecognizeResultStatus(
    private val ok: Boolean,
    private val pages: List<Pair<String, ByteArray>>,
    private val msg: String,
) : (上传件) -> 上传件 {
    /**
     * Unlike the merge-upload result, 件名 and 已收下 keep their previous values here.
     */
    override fun invoke(f: 上传件) = f.copy(状态 = if (ok) "完成" else "失败", 步骤 = if (ok) "识别完成（合并 ${pages.size} 页）" else "识别失败", 回话 = msg)
}
