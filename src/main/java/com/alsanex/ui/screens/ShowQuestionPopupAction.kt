/*
 * Callback that sets the shared questionPopup flag to true. Nothing here sets it back.
 */
package com.alsanex.ui.screens

import androidx.compose.runtime.MutableState

class ShowQuestionPopupAction(
    private val questionPopup: MutableState<Boolean>
) : Function0<Unit> {

    override fun invoke() {
        questionPopup.value = true
    }
}
