/*
 * Same copy-style update as the other status steps; fields not set here stay unchanged.
 */
package com.alsanex.ui.screens

// 标记为合并上传中，并清空消息
internal object SetMergingUploadStatus : (上传件) -> 上传件 {
    override fun invoke(f: 上传件) = f.copy(状态 = "上传中", 步骤 = "合并上传中…", 回话 = "")
}
