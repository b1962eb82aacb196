package app.alvovel.ui

import app.alvovel.data.ExperimentExposureKind

/** Adds a lights-out event, which carries no dose. */
internal class LightsOutAction(
    private val onAdd: (ExperimentExposureKind, Double?) -> Unit,
) : () -> Unit {
    /**
     * The dose is null because lights-out has no amount.
     */
    override fun invoke() {
        onAdd(ExperimentExposureKind.LIGHTS_OUT, null)
    }
}
