/*
 * Moves the active module one place earlier in a copied list and sends it to the callback.
 */
package app.alvovel.ui

internal class MoveModuleUpAction(
    private val activeIndex: Int,
    private val onChange: (List<TodayModuleId>) -> Unit,
    private val modules: List<TodayModuleId>,
) : () -> Unit {
    override operator fun invoke() {
        // Index 0 sends nothing; index 2 of [A,B,C] gives [A,C,B].
        if (activeIndex > 0) {
            onChange(
                modules.toMutableList().also {
                    it.add(activeIndex - 1, it.removeAt(activeIndex))
                },
            )
        }
    }
}
