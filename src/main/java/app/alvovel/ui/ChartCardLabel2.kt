/*
 * Formats a chart value as its nearest whole number, so 7.4 gives 7.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

internal object ChartCardLabel2 : (Double) -> String {
    override fun invoke(v: Double) = v.roundToInt().toString()
}
