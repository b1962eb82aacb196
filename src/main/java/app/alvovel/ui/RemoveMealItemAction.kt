/*
 * Click action that removes the meal item at a fixed index and then publishes a new copy of the
 * list.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class RemoveMealItemAction(
    private val mealItemsState: MutableState<List<NutritionEntry>>,
    private val index: Int,
) : () -> Unit {
    override fun invoke() {
        // The index is fixed when the action is constructed; if the list has shrunk below it,
        // removeAt throws IndexOutOfBoundsException.
        mealItemsState.value = mealItemsState.value.toMutableList().also { it.removeAt(index) }
    }
}
