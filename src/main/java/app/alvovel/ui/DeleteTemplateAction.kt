/*
 * Binds one template to a delete callback; calling it forwards that template.
 */
package app.alvovel.ui

internal class DeleteTemplateAction(
    private val onDelete: (StrengthTemplate) -> Unit,
    private val template: StrengthTemplate,
) : () -> Unit {
    override fun invoke() {
        onDelete(template)
    }
}
