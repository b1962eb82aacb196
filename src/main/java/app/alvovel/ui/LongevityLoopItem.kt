/*
 * Immutable value for one loop item: a key, four texts, a colour and an integer priority.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

data class LongevityLoopItem(
    val key: String,
    val title: String,
    val state: String,
    val detail: String,
    val takeaway: String,
    val color: Color,
    val priority: Int,
)
