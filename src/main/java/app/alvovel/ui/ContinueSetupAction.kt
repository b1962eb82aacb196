/*
 * Advances a multi-step setup flow by one step on each call, choosing what to do from the current
 * value of the shared step counter. Step 0 hands off to the verification or identity helper, step
 * 1 saves the body profile, step 2 checks that a source has been picked, step 3 just advances, and
 * any other value ends setup. The state holders it receives are shared with the screen, so its
 * writes to step are what move the UI forward.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableDoubleState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import app.alvovel.cloud.AlvovelCloudSession

internal class ContinueSetupAction(
    private val cloudSession: AlvovelCloudSession?,
    private val previewMode: Boolean,
    private val context: Context,
    private val onFinished: () -> Unit,
    private val step: MutableIntState,
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val accountBusy: MutableState<Boolean>,
    private val accountError: MutableState<String?>,
    private val accountRevision: MutableIntState,
    private val viewModel: AppViewModel,
    private val email: MutableState<String>,
    private val name: MutableState<String>,
    private val createAccount: MutableState<Boolean>,
    private val password: MutableState<String>,
    private val profile: ProfileStore,
    private val age: MutableIntState,
    private val sex: MutableState<String>,
    private val weightKg: MutableDoubleState,
    private val heightCm: MutableDoubleState,
    private val hrMaxOverride: MutableIntState,
    private val unitSystem: MutableState<UnitSystem>,
    private val selectedSourceId: MutableState<String>,
    private val profileSyncing: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (step.intValue == 0) {
            // Only a non-null session that reports unverified takes this path: with a null session
            // the safe call gives null, null == false is false, and continueIdentity runs instead;
            // preview mode also skips verification.
            if (cloudSession?.emailVerified == false && !previewMode) {
                refreshVerification(
                    scope, accountBusy, accountError, context, accountRevision, viewModel, onFinished, email, name, step
                )
            } else {
                continueIdentity(
                    previewMode, cloudSession, scope, step, accountBusy, accountError,
                    context, viewModel, onFinished, email, name, createAccount, password, accountRevision
                )
            }
        } else if (step.intValue == 1) {
            // Preview mode skips saving the profile but still moves on to step 2.
            if (!previewMode) saveBodyProfile(profile, context, age, sex, weightKg, heightCm, hrMaxOverride, unitSystem)
            step.intValue = 2
        } else if (step.intValue == 2) {
            // An empty or whitespace-only selection keeps the flow at step 2 and shows a long
            // toast whose text language.choose picks from the English and French strings.
            if (selectedSourceId.value.isBlank()) {
                val language = AlvovelLanguageStore.get(context)
                Toast.makeText(context, language.choose("Choose a wearable source or No tracker yet.", "Choisissez une source ou Aucun capteur pour le moment."), Toast.LENGTH_LONG).show()
            } else {
                step.intValue = 3
            }
        } else if (step.intValue == 3) {
            step.intValue = 4
        } else {
            // Any value other than 0 to 3 lands here, including 4 reached from step 3; outside
            // preview mode finishSetup receives onFinished, while preview mode calls onFinished
            // directly.
            if (!previewMode) finishSetup(context, onFinished, scope, viewModel, selectedSourceId, profileSyncing, profile, name)
            else onFinished()
        }
    }
}
