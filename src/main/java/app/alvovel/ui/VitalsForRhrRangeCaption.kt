/*
 * Rounds to the nearest whole number: 58.5 becomes "59"; NaN throws IllegalArgumentException.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

internal object VitalsForRhrRangeCaption : (Double) -> String {
    override fun invoke(d: Double): String {
        return d.roundToInt().toString()
    }
}
