/*
 * Integer display string, where -0.4 rounds to "0" and 12.5 to "13".
 */
package app.alvovel.ui

import kotlin.math.roundToInt

fun sleepMetricSpec5(v: Double): String = v.roundToInt().toString()
