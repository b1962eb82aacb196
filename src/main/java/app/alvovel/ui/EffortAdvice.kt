/*
 * Groups an advice title and badge with why, do-now and avoid text plus an accent color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class EffortAdvice(
    val title: String,
    val badge: String,
    val why: String,
    val doNow: String,
    val avoid: String,
    val accent: Color,
)
