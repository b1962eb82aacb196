/*
 * Closes the quick sheet, then drills into Nutrition through navigateDrillIn, using the same
 * controller the graph uses.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import androidx.navigation.NavHostController

internal class HideQuickSheetNavigateNutrition(
    private val nav: NavHostController,
    private val showQuickSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showQuickSheet.value = false
        navigateDrillIn(nav, Destination.Nutrition.route)
    }
}
