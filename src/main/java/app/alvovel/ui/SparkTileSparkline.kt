package app.alvovel.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Sparkline of the trend tile's tail values.
@Composable
fun SparkTileSparkline(tail: List<Double>, sparkColor: Color) {
    // Tail values go to Sparkline as given, drawn in sparkColor.
    Sparkline(values = tail, stroke = sparkColor)
}
