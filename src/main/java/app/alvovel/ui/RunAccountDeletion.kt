/*
 * Deletes the cloud account and reports through done: null on success, otherwise the failure
 * message or a fallback text.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.cloud.AlvovelCloudAccount

suspend fun runAccountDeletion(
    context: Context,
    done: (String?) -> Unit,
    accountRevision: MutableState<Int>,
    showAccount: MutableState<Boolean>
) {
    AlvovelCloudAccount.deleteAccount(context).onSuccess {
        // On success the revision grows by one, for example 3 becomes 4.
        setAccountRevision(accountRevision, accountRevisionOf(accountRevision) + 1)
        setShowAccount(showAccount, false)
        done(null)
    }.onFailure { done(it.message ?: "Account could not be deleted") }
}
