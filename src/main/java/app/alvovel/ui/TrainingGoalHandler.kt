/*
 * Writes a selected training goal string to the profile store by handing the assignment to mutate
 * along with the shared screen state.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class TrainingGoalHandler(
    private val store: ProfileStore,
    private val onProfileChanged: () -> Unit,
    private val rev: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJob: androidx.compose.runtime.MutableState<Job?>,
) : (String) -> Unit {
    /**
     * The goal string is stored exactly as given, and no value is rejected here.
     */
    override fun invoke(goal: String) = mutate(onProfileChanged, rev, context, scope, profileSyncJob, store) { store.trainingGoal = goal }
}
