package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.ExperimentStatus
import app.alvovel.data.PersonalExperiment
import app.alvovel.data.PersonalExperimentStore

/** Saves the active experiment as COMPLETE and reloads the experiment list. */
internal fun completeActiveExperiment(
    store: PersonalExperimentStore,
    active: PersonalExperiment,
    experiments: MutableState<List<PersonalExperiment>>,
) {
    // The save must come first, or the reload would still show the old status.
    store.save(active.copy(status = ExperimentStatus.COMPLETE))
    // Replaces the whole list with what the store holds now, not just the active experiment.
    experiments.value = store.loadAll()
}
