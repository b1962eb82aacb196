/*
 * Rounds to the nearest integer string; 3.5 gives "4", infinite or NaN input throws.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

fun sleepMetricSpec4(v: Double): String = v.roundToInt().toString()
