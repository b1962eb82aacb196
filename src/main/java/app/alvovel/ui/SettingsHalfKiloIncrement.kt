/*
 * Raises the stored weight by half a kilogram when invoked, acting as a plain function object that
 * hands the change to mutateSettings.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class SettingsHalfKiloIncrement(
    private val profile: ProfileStore,
    private val onProfileChanged: () -> Unit,
    private val revState: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJobState: MutableState<Job?>,
) : () -> Unit {
    override fun invoke() {
        mutateSettings(onProfileChanged, revState, context, scope, profileSyncJobState, profile) {
            // For example, 70.0 kg becomes 70.5 kg.
            profile.weightKg += 0.5
        }
    }
}
