/*
 * Same rounding as VitalsForRoundedInt; 7.5 becomes "8", and NaN throws.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

internal object VitalsForRoundedIntSecond : (Double) -> String {
    override fun invoke(d: Double): String {
        return d.roundToInt().toString()
    }
}
