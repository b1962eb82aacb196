package app.alvovel.ui

import app.alvovel.data.SourceTruthResolver

/** Resolves the source-truth metric for the given vital on the given day. */
internal suspend fun loadVitalDetailMetric(
    vm: AppViewModel,
    day: String,
    key: String,
) = SourceTruthResolver.metric(vm.repo, day, vitalSourceTruthKey(key))
