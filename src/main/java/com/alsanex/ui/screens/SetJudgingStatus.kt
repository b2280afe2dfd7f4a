package com.alsanex.ui.screens

// 进度：判断是简谱还是五线谱…
internal object SetJudgingStatus : (上传件) -> 上传件 { override fun invoke(f: 上传件) = f.copy(步骤 = "判断是简谱还是五线谱…") }
