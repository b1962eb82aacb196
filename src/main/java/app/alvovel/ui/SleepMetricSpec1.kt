/*
 * Rounds to a whole-number string, ties upward: 2.5 gives "3", -2.5 gives "-2".
 */
package app.alvovel.ui

import kotlin.math.roundToInt

fun sleepMetricSpec1(v: Double): String = v.roundToInt().toString()
