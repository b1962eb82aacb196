/*
 * Bundles a title, now/tonight/tomorrow strings and an accent colour.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

data class NutritionCoachPlan(
    val title: String,
    val now: String,
    val tonight: String,
    val tomorrow: String,
    val accent: Color,
)
