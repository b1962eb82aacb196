/*
 * Uses roundToInt, so 98.4 gives "98" and NaN throws.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

private val VitalDetailRoundedTextAlt: (Double) -> String = {
    it.roundToInt().toString()
}
