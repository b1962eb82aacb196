/*
 * Defines two nutrition tags, caffeine and alcohol, each pairing a label with an ARGB accent
 * colour.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

enum class NutritionCoachTag(
    val label: String,
    val accent: Color,
) {
    CAFFEINE(label = "Contains caffeine", accent = Color(0xFFB79CFF)),
    ALCOHOL(label = "Alcohol", accent = Color(0xFFFF746F)),
    ;
}
