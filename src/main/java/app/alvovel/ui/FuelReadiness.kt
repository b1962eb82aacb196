/*
 * Bundles a nullable score with title, detail text and display color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

data class FuelReadiness(
    val score: Int?,
    val title: String,
    val detail: String,
    val color: Color,
)
