/*
 * Names two nutrition entry modes: Add and SetTotals.
 */
package app.alvovel.ui

enum class NutritionEntryMode {
    Add,
    SetTotals,
}
