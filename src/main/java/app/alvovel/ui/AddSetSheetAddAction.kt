/*
 * Forwards a new set to onAdd, turning the weight into pounds and the reps text into an Int.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

private class AddSetSheetAddAction(
    private val enteredWeight: Double?,
    private val unitSystem: UnitSystem,
    private val onAdd: (Double, Int, Int?, Boolean) -> Unit,
    private val rirValue: Int?,
    private val reps: MutableState<String>,
    private val isWarmup: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A null weight becomes 0.0; in METRIC, 100 becomes 220.462 lb.
        val kg = enteredWeight ?: 0.0
        // Weights are passed on in pounds.
        val lb = if (unitSystem == UnitSystem.METRIC) kg * 2.20462 else kg
        onAdd(lb, reps.value.toInt(), rirValue, isWarmup.value)
    }
}
