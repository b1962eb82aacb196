/*
 * Orders body measurements by ascending day, for sorting or sorted collections.
 */
package app.alvovel.analytics

import kotlin.comparisons.compareValues

class BodyMeasurementDayComparator : Comparator<TransformationDomain.BodyMeasurement> {
    /**
     * If a day is null, compareValues sorts it first.
     */
    override fun compare(
        a: TransformationDomain.BodyMeasurement,
        b: TransformationDomain.BodyMeasurement
    ): Int = compareValues(a.day, b.day)
}
