/*
 * Rounds to the nearest integer with ties going upward, so 71.5 gives "72".
 */
package app.alvovel.ui

import kotlin.math.roundToInt

private val VitalDetailRoundedText: (Double) -> String = {
    it.roundToInt().toString()
}
