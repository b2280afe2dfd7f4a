/*
 * Runs account deletion as a click callback that drives the dialog's shared Compose states. The
 * request runs on the IO dispatcher, and all state updates happen back in the launching scope.
 */
package com.alsanex.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import com.alsanex.UserManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Deletes the account on the server; on success clears local data and closes the dialog.
private class AccountDeletionAction(
    private val userManager: UserManager,
    private val scope: CoroutineScope,
    private val deletingState: MutableState<Boolean>,
    private val errorState: MutableState<String?>,
    private val context: Context,
    private val onAccountDeleted: () -> Unit,
    private val dialogState: MutableState<Boolean>,
    private val confirmedState: MutableState<Boolean>
): () -> Unit {
    override fun invoke() {
        deletingState.value = true
        errorState.value = null

        // These are read before launching, so the request uses the URL and token in effect at the
        // click.
        val serverUrl = userManager.serverUrl
        val token = userManager.token

        scope.launch {
            val result = withContext(Dispatchers.IO) {
                账号注销.提交(serverUrl, token)
            }
            val success = result.first
            val errorMessage = result.second
            // This is reset in both branches, so the label leaves its busy text after success or
            // failure.
            deletingState.value = false
            if (success) {
                // Local cleanup errors are swallowed so the dialog still closes and
                // onAccountDeleted still runs.
                try { userManager.logout() } catch (_: Exception) {}
                try { 学生乐器.清(context) } catch (_: Exception) {}
                dialogState.value = false
                confirmedState.value = false
                onAccountDeleted()
            } else {
                errorState.value = errorMessage
            }
        }
    }
}
