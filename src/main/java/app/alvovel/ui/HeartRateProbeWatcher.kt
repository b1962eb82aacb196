package app.alvovel.ui

import kotlinx.coroutines.flow.collect

/** Feeds each new live HR sample from the heart-rate probe into ingestHr,
 *  skipping samples that are not newer than the last one forwarded. */
internal suspend fun watchHeartRateProbe(viewModel: AppViewModel) {
    // Starts at zero, so the first sample with a positive timestamp is always forwarded.
    var lastEmittedTs = 0L
    viewModel.liveHr.state.collect { liveState ->
        val bpm = liveState.liveBpm
        val ts = liveState.lastSampleMs
        // Repeated emissions of the same sample carry the same timestamp and are dropped, so each
        // sample reaches ingestHr once.
        if (bpm != null && ts > lastEmittedTs) {
            lastEmittedTs = ts
            viewModel.ingestHr(bpm)
        }
    }
}
