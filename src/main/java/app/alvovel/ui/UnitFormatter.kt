/*
 * Converts stored metric body values to imperial for display; the conversions are stateless and
 * can be called in any order.
 */
package app.alvovel.ui

import kotlin.math.roundToInt

/** Metric to imperial conversions for the body profile fields; values are stored metric. */
object UnitFormatter {
    const val KG_TO_LB = 2.20462

    fun kgToPounds(kg: Double): Double = kg * KG_TO_LB

    fun cmToInches(cm: Double): Double = cm / 2.54

    /** Whole feet and the remaining whole inches of the rounded inch total, e.g. 178 cm is 5′ 10″. */
    fun cmToFeetInches(cm: Double): Pair<Int, Int> {
        val inches = cmToInches(cm).roundToInt()
        // The split uses integer division and remainder, so 70 inches give 5 feet 10 inches.
        return inches / 12 to inches % 12
    }
}
