/*
 * Toggles a yes answer: if q is already true it is cleared, and otherwise true is recorded, even
 * when q is unanswered.
 */
package app.alvovel.ui

internal class ToggleYesAction(
    private val answers: Map<String, Boolean>,
    private val q: String,
    private val onClear: (String) -> Unit,
    private val onAnswer: (String, Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        if (answers[q] == true) onClear(q) else onAnswer(q, true)
    }
}
