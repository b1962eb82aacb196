/*
 * Toggles a no answer: if q is already false it is cleared, and otherwise false is recorded, even
 * when q is unanswered.
 */
package app.alvovel.ui

internal class ToggleNoAction(
    private val answers: Map<String, Boolean>,
    private val q: String,
    private val onClear: (String) -> Unit,
    private val onAnswer: (String, Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (answers[q] == false) onClear(q) else onAnswer(q, false)
    }
}
