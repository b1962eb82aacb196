/*
 * Binds the ten values that refreshVerification needs, so the call can be passed as a no-argument
 * callback. Each invoke makes the same call, in the same argument order, that ContinueSetupAction
 * makes at step 0 when the session is unverified.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class ScopedRefreshVerificationAction(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val accountBusy: MutableState<Boolean>,
    private val accountError: MutableState<String?>,
    private val context: Context,
    private val accountRevision: MutableIntState,
    private val viewModel: AppViewModel,
    private val onFinished: () -> Unit,
    private val email: MutableState<String>,
    private val name: MutableState<String>,
    private val step: MutableIntState,
) : () -> Unit {
    override fun invoke() = refreshVerification(scope, accountBusy, accountError, context, accountRevision, viewModel, onFinished, email, name, step)
}
