package app.alvovel.ui

import app.alvovel.data.ExperimentExposureKind

/** Adds a final-meal event, which carries no dose. */
internal class FinalMealAction(
    private val onAdd: (ExperimentExposureKind, Double?) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The dose is null because a final meal has no amount.
        onAdd(ExperimentExposureKind.FINAL_MEAL, null)
    }
}
