/*
 * Refreshes the signed-in cloud account and then, only if the email is verified, downloads the
 * saved profile, applies it to the view model, forces a restore of recent data and hides the
 * account view. Every path calls done exactly once: with null on success, otherwise with a
 * message.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.cloud.AlvovelCloudRestore

internal suspend fun refreshAccountAndDownloadProfile(
    context: Context,
    done: (String?) -> Unit,
    accountRevision: MutableState<Int>,
    vm: AppViewModel,
    showAccount: MutableState<Boolean>,
) {
    val refreshed = AlvovelCloudAccount.refreshAccount(context)
    refreshed.onFailure { done(it.message); return }
    val session = refreshed.getOrThrow()
    // The revision is bumped before the verification check, so it changes even when the flow stops
    // there.
    accountRevision.value += 1
    if (!session.emailVerified) {
        done("Email is not verified yet")
        return
    }
    val profile = AlvovelCloudAccount.downloadProfile(context)
    if (profile.isSuccess) {
        applyCloudProfile(context, vm, profile.getOrThrow(), session.email)
        AlvovelCloudRestore.restoreRecent(context, vm.repo, force = true)
        showAccount.value = false
        done(null)
    } else {
        val error = profile.exceptionOrNull()
        // The missing-profile case is matched by message text, ignoring case. Besides success,
        // this is the only path that closes the account view.
        if (error?.message?.contains("profile is not set up yet", ignoreCase = true) == true) {
            showAccount.value = false
            done("This account has no saved profile. Sign out and create it from Alvovel's welcome screen.")
        } else {
            done(error?.message)
        }
    }
}
