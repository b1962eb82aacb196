package app.alvovel.ui

import app.alvovel.data.NutritionLog

/** Opens a logged entry for editing. */
internal class EditLogAction(
    private val onEdit: (NutritionLog) -> Unit,
    private val entry: NutritionLog,
) : () -> Unit {
    override fun invoke() {
        // Passes the captured entry, not a copy fetched again.
        onEdit(entry)
    }
}
