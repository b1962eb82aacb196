/*
 * Whole-number label from roundToInt, where 59.5 gives "60" and NaN throws.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

fun sleepMetricSpec8(v: Double): String = v.roundToInt().toString()
