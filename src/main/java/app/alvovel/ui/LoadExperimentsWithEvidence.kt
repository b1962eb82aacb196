package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.DailyMetric
import app.alvovel.data.PersonalExperiment

/** Loads the body days, then the evidence for every experiment, keyed by experiment id. */
internal suspend fun loadExperimentsWithEvidence(
    vm: AppViewModel,
    experiments: MutableState<List<PersonalExperiment>>,
): Pair<List<DailyMetric>, Map<String, ExperimentEvidenceSets>> {
    // Body days load before any evidence, so the evidence loads run only after this call returns.
    val days = vm.repo.bodyDays()
    // Evidence loads run one after another; a duplicate experiment id keeps only the last
    // experiment's evidence.
    val evidence = experiments.value.associate { experiment ->
        experiment.id to loadExperimentEvidence(vm.repo, experiment)
    }
    return days to evidence
}
