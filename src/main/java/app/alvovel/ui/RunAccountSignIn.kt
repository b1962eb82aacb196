/*
 * Signs in to or creates a cloud account, stores the returned email in localPrefs, and then
 * branches on whether that email is verified. An unverified session shows a toast and closes the
 * account view without loading a profile. A verified one downloads the cloud profile, applies it
 * with applyCloudProfile, and calls AlvovelCloudRestore.restoreRecent. Every path ends by calling
 * done, and null means success.
 */
package app.alvovel.ui

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import androidx.compose.runtime.MutableState
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.cloud.AlvovelCloudRestore

suspend fun runAccountSignIn(
    create: Boolean,
    context: Context,
    email: String,
    password: String,
    done: (String?) -> Unit,
    localPrefs: SharedPreferences,
    vm: AppViewModel,
    accountRevision: MutableState<Int>,
    showAccount: MutableState<Boolean>
) {
    // When create is true, createAccount is called; otherwise signIn is called with the same email
    // and password.
    val result = if (create) {
        AlvovelCloudAccount.createAccount(context, email, password)
    } else {
        AlvovelCloudAccount.signIn(context, email, password)
    }
    // This early return means that getOrThrow below only runs after a success, and a failure hands
    // its message to done.
    result.onFailure { done(it.message); return }
    val session = result.getOrThrow()
    localPrefs.edit().putString(
        "alvovel.profile.email",
        session.email
    ).apply()
    if (!session.emailVerified) {
        Toast.makeText(context, alvovelDisplayText(context, "Check your email, verify the account, then return here."), Toast.LENGTH_LONG).show()
        setAccountRevision(accountRevision, accountRevisionOf(accountRevision) + 1)
        setShowAccount(showAccount, false)
        done(null)
        done(result.exceptionOrNull()?.message)
        return
    }
    val downloaded = AlvovelCloudAccount.downloadProfile(
        context
    )
    downloaded.onSuccess { profile ->
        applyCloudProfile(
            context,
            vm,
            profile,
            session.email
        )
        AlvovelCloudRestore.restoreRecent(
            context,
            vm.repo,
            true
        )
        setAccountRevision(accountRevision, accountRevisionOf(accountRevision) + 1)
        setShowAccount(showAccount, false)
        done(null)
    }.onFailure {
        // The session is kept, so the account view redraws with it even though no profile came back.
        setAccountRevision(accountRevision, accountRevisionOf(accountRevision) + 1)
        done(it.message ?: "Could not restore cloud profile")
    }
}
