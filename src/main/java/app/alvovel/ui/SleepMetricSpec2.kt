/*
 * Integer label via roundToInt, so 7.49 becomes "7"; NaN throws instead.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

fun sleepMetricSpec2(v: Double): String = v.roundToInt().toString()
