/*
 * Callback that ignores its string argument, clears the account-busy flag, then calls onFinished.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class VerifiedAccountEntered(
    private val onFinished: () -> Unit,
    private val accountBusy: MutableState<Boolean>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        accountBusy.value = false
        onFinished()
    }
}
