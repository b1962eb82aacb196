/*
 * Shows the age setting as a stepper that moves the stored age by one year per press, passing the
 * class's callback, revision state, context, scope and sync-job holder to mutate each time.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class SettingsAgeContent(
    private val profile: ProfileStore,
    private val onProfileChanged: () -> Unit,
    private val revState: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJobState: MutableState<Job?>,
) {
    @Composable
    operator fun invoke() {
        // Each step goes through mutate, so every press shares one path for notifying,
        // bumping the revision state and syncing the profile.
        StepperField(
            value = profile.age.toString(),
            label = alvovelText(alvovelDisplayText("Age, ${profile.age} years"), "Âge, ${profile.age} ans"),
            onDecrement = {
                mutate(onProfileChanged, revState, context, scope, profileSyncJobState, profile) {
                    // An age of 30 becomes 29; the value and the label both read profile.age, so
                    // they show the same number.
                    profile.age -= 1
                }
            },
            onIncrement = {
                mutate(onProfileChanged, revState, context, scope, profileSyncJobState, profile) {
                    // An age of 30 becomes 31, written straight to the profile inside the block
                    // handed to mutate.
                    profile.age += 1
                }
            },
        )
    }
}
