/*
 * Rounds to the nearest Int with halves going upward (45.5 → "46"); NaN throws.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

internal object VitalsForHrvRangeCaption : (Double) -> String {
    override fun invoke(d: Double): String {
        return d.roundToInt().toString()
    }
}
