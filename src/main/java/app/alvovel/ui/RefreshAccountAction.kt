/*
 * Refreshes the cloud account and routes the result. Any success bumps the revision counter. A
 * verified email then enters the app; an unverified one clears busy and shows a notice. A failure
 * clears busy and shows the error's message.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import app.alvovel.cloud.AlvovelCloudAccount

import kotlinx.coroutines.CoroutineScope

private class RefreshAccountAction(
    private val context: Context,
    private val revisionState: MutableIntState,
    private val preferences: SharedPreferences,
    private val scope: CoroutineScope,
    private val model: AppViewModel,
    private val onReady: () -> Unit,
    private val busyState: MutableState<Boolean>,
    private val messageState: MutableState<String>
) {
    suspend operator fun invoke() {
        val result = AlvovelCloudAccount.refreshAccount(context)
        result.onSuccess {
            // Runs on every success, verified or not; for example, revision 3 becomes 4.
            setRevision(revisionState, readRevision(revisionState) + 1)
            // Busy is not cleared here on the verified path; enterApp receives busyState instead.
            if (it.emailVerified) enterApp(preferences, scope, context, model, onReady, busyState, it) else {
                setBusy(busyState, false)
                setMessage(messageState, "Email is not verified yet.")
            }
        }
        result.onFailure {
            setBusy(busyState, false)
            setMessage(messageState, it.message)
        }
    }
}
