/*
 * Binds one template to a load callback; each invocation forwards that template.
 */
package app.alvovel.ui

internal class LoadTemplateAction(
    private val onLoad: (StrengthTemplate) -> Unit,
    private val template: StrengthTemplate,
) : () -> Unit {
    override fun invoke() {
        onLoad(template)
    }
}
