package com.alsanex.ui.screens

// 进度：简谱：整页识别…
internal object SetFullPageRecognizingStatus : (上传件) -> 上传件 { override fun invoke(f: 上传件) = f.copy(步骤 = "简谱：整页识别…") }
