/*
 * Works as a (上传件) -> 上传件 update that returns a changed copy; other fields keep their values.
 */
package com.alsanex.ui.screens

// 标记为合并识别中，并清空消息
internal object SetMergingRecognizeStatus : (上传件) -> 上传件 {
    override fun invoke(f: 上传件) = f.copy(状态 = "上传中", 步骤 = "合并识别中…", 回话 = "")
}
