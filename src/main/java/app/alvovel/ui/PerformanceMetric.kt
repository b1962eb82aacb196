/*
 * Holds one module's metric: label, nullable value, accent colour and click action.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class PerformanceMetric(
    val id: TodayModuleId,
    val label: String,
    val value: Double?,
    val accent: Color,
    val onClick: () -> Unit,
)
