/*
 * Adds or removes one module in the list and sends the result to the callback.
 */
package app.alvovel.ui

internal class ToggleModuleAction(
    private val onChange: (List<TodayModuleId>) -> Unit,
    private val active: Boolean,
    private val modules: List<TodayModuleId>,
    private val module: TodayModuleId,
) : () -> Unit {
    override operator fun invoke() {
        // When active, its first occurrence is removed; otherwise it is appended at the end.
        onChange(if (active) modules - module else modules + module)
    }
}
