/*
 * Estimates maximum heart rate from age, rounded; age 40 gives 180.
 */
package app.alvovel.analytics

import kotlin.math.roundToInt

object Zones {
    /** Tanaka: HRmax = 208 - 0.7 x age. */
    fun hrMaxTanaka(age: Int): Int = (208.0 - 0.7 * age).roundToInt()
}
