package com.alsanex.ui.screens

// 标记为合并上传中，并清空消息
private object SetMergingUploadStatus : (上传件) -> 上传件 {
    /**
     * Same status as a single upload; only the progress text differs.
     */
    override fun invoke(f: 上传件) = f.copy(status = "上传中", progress = "合并上传中…", message = "")
}
