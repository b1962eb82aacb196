/*
 * Binds one question string, so that invoking the action calls onRestoreQuestion with it.
 */
package app.alvovel.ui

internal class RestoreQuestionAction(
    private val onRestoreQuestion: (String) -> Unit,
    private val q: String,
) : () -> Unit {
    override fun invoke() = onRestoreQuestion(q)
}
