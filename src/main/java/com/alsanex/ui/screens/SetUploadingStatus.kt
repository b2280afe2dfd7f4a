package com.alsanex.ui.screens

// 标记为上传中，并清空消息
private object SetUploadingStatus : (上传件) -> 上传件 {
    /**
     * Clearing message drops any text left from an earlier attempt.
     */
    override fun invoke(f: 上传件) = f.copy(status = "上传中", progress = "上传中…", message = "")
}
