/*
 * Stores the selected unit system in shared Compose state, so composables that read it recompose
 * with the new choice.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class UnitSystemChangeHandler(
    private val unitSystem: MutableState<UnitSystem>
) : (UnitSystem) -> Unit {
    override fun invoke(selectedUnitSystem: UnitSystem) {
        unitSystem.value = selectedUnitSystem
    }
}
