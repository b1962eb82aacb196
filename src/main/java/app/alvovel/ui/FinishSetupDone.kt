/*
 * Callback that ignores its string argument, clears the profile-syncing flag, then calls
 * onFinished.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class FinishSetupDone(
    private val onFinished: () -> Unit,
    private val profileSyncing: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        profileSyncing.value = false
        onFinished()
    }
}
