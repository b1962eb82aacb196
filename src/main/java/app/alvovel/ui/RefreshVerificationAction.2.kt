/*
 * Sets busy, then gives onRefreshVerification a VerificationRefreshCallback that shares the same
 * busy and error states. It does not clear the old error first.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

class RefreshVerificationAction(
    private val onRefreshVerification: ((String?) -> Unit) -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        busy.value = true
        onRefreshVerification(VerificationRefreshCallback(busy, error))
    }
}
