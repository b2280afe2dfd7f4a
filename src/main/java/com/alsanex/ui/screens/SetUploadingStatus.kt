/*
 * Returns a changed copy of the given 上传件; fields not named keep their values.
 */
package com.alsanex.ui.screens

// 标记为上传中，并清空消息
internal object SetUploadingStatus : (上传件) -> 上传件 {
    override fun invoke(f: 上传件) = f.copy(状态 = "上传中", 步骤 = "上传中…", 回话 = "")
}
