package app.alvovel.ui

import app.alvovel.data.ExperimentExposureKind

/** Adds a caffeine event with the given dose in mg. */
internal class CaffeineAction(
    private val onAdd: (ExperimentExposureKind, Double?) -> Unit,
    private val mg: Double,
) : () -> Unit {
    /**
     * The dose passes through unchanged; this class does no range check on it.
     */
    override fun invoke() {
        onAdd(ExperimentExposureKind.CAFFEINE, mg)
    }
}
