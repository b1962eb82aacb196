/*
 * Moves the active module one place later in a copy of the list and sends that copy to the
 * callback.
 */
package app.alvovel.ui

internal class MoveModuleDownAction(
    private val activeIndex: Int,
    private val modules: List<TodayModuleId>,
    private val onChange: (List<TodayModuleId>) -> Unit,
) : () -> Unit {
    override operator fun invoke() {
        // Nothing is sent at the last index; otherwise index 0 of [A,B,C] gives [B,A,C].
        if (activeIndex < modules.lastIndex) {
            onChange(
                modules.toMutableList().also {
                    it.add(activeIndex + 1, it.removeAt(activeIndex))
                },
            )
        }
    }
}
