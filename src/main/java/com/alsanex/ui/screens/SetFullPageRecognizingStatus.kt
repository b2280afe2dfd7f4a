package com.alsanex.ui.screens

// 进度：简谱：整页识别…
private object SetFullPageRecognizingStatus : (上传件) -> 上传件 { override fun invoke(f: 上传件) = f.copy(progress = "简谱：整页识别…") }
