/*
 * Text of roundToInt: 3.49 gives "3", and -2.5 gives "-2".
 */
package app.alvovel.ui

import kotlin.math.roundToInt

internal object VitalsForRoundedInt : (Double) -> String {
    override fun invoke(d: Double): String {
        return d.roundToInt().toString()
    }
}
