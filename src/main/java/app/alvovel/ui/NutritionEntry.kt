/*
 * Holds one nutrition entry's amounts; the required nutrients are non-null, and the optional ones
 * may be null.
 */
package app.alvovel.ui

data class NutritionEntry(
    val name: String,
    val serving: String?,
    val barcode: String?,
    val calories: Double,
    val protein: Double,
    val carbs: Double,
    val fat: Double,
    val water: Double,
    val dataSource: String? = null,
    val fiber: Double? = null,
    val caffeineMg: Double? = null,
    val sugarG: Double? = null,
    val sodiumMg: Double? = null,
) {
    /**
     * True only when every amount is zero or negative. A null optional nutrient counts as 0, so an
     * entry with all zeros and a null fiber is empty.
     */
    val isEmpty: Boolean
        get() =
            calories <= 0.0 &&
            protein <= 0.0 &&
            carbs <= 0.0 &&
            fat <= 0.0 &&
            water <= 0.0 &&
            (fiber ?: 0.0) <= 0.0 &&
            (caffeineMg ?: 0.0) <= 0.0 &&
            (sugarG ?: 0.0) <= 0.0 &&
            (sodiumMg ?: 0.0) <= 0.0
}
