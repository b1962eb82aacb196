/*
 * Binds one log entry to the delete callback as a no-argument click handler.
 */
package app.alvovel.ui

import app.alvovel.data.NutritionLog

internal class DeleteLogAction(
    private val onDelete: (NutritionLog) -> Unit,
    private val entry: NutritionLog,
) : () -> Unit {
    override fun invoke() {
        onDelete(entry)
    }
}
