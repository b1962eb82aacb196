package app.alvovel.ui

import app.alvovel.data.SourceTruthMetric
import app.alvovel.data.SourceTruthResolver

/** The source-truth row of the sleep metric for [day]; null when no source has one. */
internal suspend fun loadSleepSourceTruth(vm: AppViewModel, day: String): SourceTruthMetric? =
    SourceTruthResolver.metric(vm.repo, day, "sleep")
