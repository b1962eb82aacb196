/*
 * Whole-number text: 88.6 becomes "89", and ties round toward positive infinity.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

fun sleepMetricSpec3(v: Double): String = v.roundToInt().toString()
