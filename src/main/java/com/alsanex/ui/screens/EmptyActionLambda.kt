package com.alsanex.ui.screens

// Callback that does nothing.
object EmptyActionLambda : Function0<Unit> {
    /**
     * Does nothing on every call and leaves all state unchanged.
     */
    override fun invoke() {
    }
}
