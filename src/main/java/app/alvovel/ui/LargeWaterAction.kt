/*
 * Wraps onAdd as a no-argument action; each call reports water with amount 500, never null.
 */
package app.alvovel.ui

import app.alvovel.data.ExperimentExposureKind

/** Adds a 500 water event. */
internal class LargeWaterAction(
    private val onAdd: (ExperimentExposureKind, Double?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        onAdd(ExperimentExposureKind.WATER, 500.0)
    }
}
