/*
 * Immutable value with six text fields of a trajectory brief, confidence among them as a String,
 * plus one colour.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

data class LongevityTrajectoryBrief(
    val state: String,
    val subtitle: String,
    val title: String,
    val detail: String,
    val action: String,
    val confidence: String,
    val color: Color,
)
