/*
 * Groups five text fields and a Compose accent colour; private, so usable only within this file.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class WorkoutIntelligence(
    val trainingEffect: String,
    val adaptation: String,
    val watch: String,
    val confidence: String,
    val reason: String,
    val accent: Color,
)
