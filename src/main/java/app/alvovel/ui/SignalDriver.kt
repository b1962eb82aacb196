/*
 * Holds one entry's title, subtitle, detail text and display color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class SignalDriver(val title: String, val subtitle: String, val detail: String, val color: Color)
