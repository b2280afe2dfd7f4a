package com.alsanex.ui.screens

// 进度：正在识别这份五线谱…
internal object SetRecognizingStatus : (上传件) -> 上传件 { override fun invoke(f: 上传件) = f.copy(步骤 = "正在识别这份五线谱…") }
