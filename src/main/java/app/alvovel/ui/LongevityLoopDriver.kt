/*
 * Immutable value holding a loop driver's title, state, takeaway and colour.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

data class LongevityLoopDriver(
    val title: String,
    val state: String,
    val takeaway: String,
    val color: Color,
)
