package com.alsanex.ui.screens

// 按合并上传的回话写入结果：已合并上传（N 页 → 一谱）或上传失败
internal class SetMergeResultStatus(
    private val result: 上传回话,
    private val pages: List<Pair<String, ByteArray>>,
) : (上传件) -> 上传件 {
    /**
     * 已收下 is true only when 状 starts with 已收下; e.g. three pages show "3 页 → 一谱".
     */
    override fun invoke(f: 上传件) = f.copy(状态 = if (result.ok) "完成" else "失败", 步骤 = if (result.ok) "已合并上传（${pages.size} 页 → 一谱）" else "上传失败", 回话 = result.话, 件名 = result.件, 已收下 = result.状.startsWith("已收下"))
}
