/*
 * Holds one plotted line: its numeric values and the color to draw them in.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

data class LineSeries(val values: List<Double>, val color: Color)
