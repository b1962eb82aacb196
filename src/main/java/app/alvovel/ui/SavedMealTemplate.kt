/*
 * Named, tagged meal items with timestamps; totals are recomputed from items on every read.
 */
package app.alvovel.ui

data class SavedMealTemplate(
    val id: String,
    val name: String,
    val items: List<NutritionEntry>,
    val tags: Set<NutritionCoachTag>,
    val createdAtEpochMs: Long,
    val updatedAtEpochMs: Long,
) {
    val totals: NutritionEntry get() = items.toNutritionEntryTotals()
}
