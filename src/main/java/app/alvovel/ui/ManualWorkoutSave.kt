/*
 * Save callback that passes the built workout and the row it replaces to onSave, and does nothing
 * if nothing is built.
 */
package app.alvovel.ui

import app.alvovel.data.WorkoutRow

internal class ManualWorkoutSave(
    private val built: WorkoutRow?,
    private val onSave: (WorkoutRow, WorkoutRow?) -> Unit,
    private val replacing: WorkoutRow?,
) : () -> Unit {
    override fun invoke() {
        built?.let { onSave(it, replacing) }
    }
}
