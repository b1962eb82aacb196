/*
 * A callback object that takes entries and ignored tags and does nothing with them.
 */
package app.alvovel.ui

private object NutritionScreenIgnoreEntries : (List<NutritionEntry>, Set<NutritionCoachTag>) -> Unit {
    override fun invoke(entries: List<NutritionEntry>, ignoredTags: Set<NutritionCoachTag>) = Unit
}
