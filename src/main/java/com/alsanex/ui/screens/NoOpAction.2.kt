package com.alsanex.ui.screens

// 空操作回调
internal object NoOpAction : () -> Unit { override fun invoke() {} }
