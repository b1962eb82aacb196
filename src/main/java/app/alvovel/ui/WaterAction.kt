/*
 * Wraps onAdd as a no-argument action; each call reports water with amount 250.
 */
package app.alvovel.ui

import app.alvovel.data.ExperimentExposureKind

/** Adds a 250 water event. */
internal class WaterAction(
    private val onAdd: (ExperimentExposureKind, Double?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onAdd(ExperimentExposureKind.WATER, 250.0)
    }
}
