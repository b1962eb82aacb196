/*
 * Binds one outcome to shared state, so a no-argument call selects it.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.ExperimentOutcome

/** Selects [item] as the experiment's outcome. */
internal class OutcomeSelectAction(
    private val item: ExperimentOutcome,
    private val outcome: MutableState<ExperimentOutcome>,
) : () -> Unit {
    override fun invoke() {
        // Writing Compose state recomposes its readers.
        outcome.value = item
    }
}
