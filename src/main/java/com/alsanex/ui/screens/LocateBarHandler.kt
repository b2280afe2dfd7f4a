package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

// 定位到指定声部与小节：清除选中与连音线起点，并把谱面窗口移到该小节
internal class LocateBarHandler(
    `当前`: MutableState<`改谱快照`?>,
    `当前声部`: MutableState<Int>,
    `选中`: MutableState<`改谱选中`?>,
    `连音线起`: MutableState<`改谱选中`?>,
    `细带小节`: MutableState<Int>,
    `定位小节`: MutableState<Int>,
    `窗起`: MutableState<Int>,
    `问题弹层`: MutableState<Boolean>,
    `提示`: MutableState<String>
) : (Int, Int) -> Unit {
    private val `当前` = `当前`
    private val `当前声部` = `当前声部`
    private val `选中` = `选中`
    private val `连音线起` = `连音线起`
    private val `细带小节` = `细带小节`
    private val `定位小节` = `定位小节`
    private val `窗起` = `窗起`
    private val `问题弹层` = `问题弹层`
    private val `提示` = `提示`
    override fun invoke(`小节`: Int, `声部`: Int) {
            val part = `当前`.value
            if (part?.`声部们`?.any { it.`号` == `声部` } == true) `当前声部`.value = `声部`
            `选中`.value = null; `连音线起`.value = null
            `细带小节`.value = `小节`; `定位小节`.value = `小节`
            `窗起`.value = (((`小节` - 1) / 4) * 4) + 1
            `问题弹层`.value = false
            `提示`.value = "\u5df2\u5b9a\u4f4d\u5230 \u58f0\u90e8$`声部` \u7b2c $`小节` \u5c0f\u8282\uff08\u8c31\u9762\u4e0a\u6709\u9ec4\u5757\uff09"
        }
}
