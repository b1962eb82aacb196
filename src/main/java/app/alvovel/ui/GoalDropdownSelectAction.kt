package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** Click action for a goal dropdown row: reports the chosen value, then collapses the dropdown. */
private class GoalDropdownSelectAction(
    private val onSelect: (Any) -> Unit,
    private val value: Any,
    private val expanded: MutableState<Boolean>,
) : () -> Unit {
    /**
     * Callback runs before collapsing, so onSelect still sees the dropdown expanded.
     */
    override fun invoke() {
        onSelect(value)
        expanded.value = false
    }
}
