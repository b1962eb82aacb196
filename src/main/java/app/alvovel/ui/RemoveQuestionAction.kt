/*
 * Binds one question string, so that invoking the action calls onRemoveQuestion with it.
 */
package app.alvovel.ui

internal class RemoveQuestionAction(
    private val onRemoveQuestion: (String) -> Unit,
    private val q: String,
) : () -> Unit {
    override fun invoke() = onRemoveQuestion(q)
}
