/*
 * Sets the weight to one pound above the given pounds value, converted to kilograms and stored
 * through mutateSettings.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class SettingsPoundIncrement(
    private val profile: ProfileStore,
    private val pounds: Double,
    private val onProfileChanged: () -> Unit,
    private val revState: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJobState: MutableState<Job?>,
) : () -> Unit {
    override fun invoke() {
        // The result comes from the pounds captured at construction, not from the stored
        // kilograms, so 155.0 lb gives 156.0 / 2.20462 ≈ 70.76 kg.
        mutateSettings(onProfileChanged, revState, context, scope, profileSyncJobState, profile) {
            // 2.20462 pounds per kilogram
            profile.weightKg = (pounds + 1.0) / 2.20462
        }
    }
}
