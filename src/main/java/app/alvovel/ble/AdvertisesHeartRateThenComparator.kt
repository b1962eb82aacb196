/*
 * Orders devices by the wrapped comparator first; only when it ties do devices with
 * advertisesHeartRate true sort before those with false.
 */
package app.alvovel.ble

import kotlin.comparisons.compareValues

class AdvertisesHeartRateThenComparator(
    private val next: Comparator<BleHeartRateProbeDevice>,
) : Comparator<BleHeartRateProbeDevice> {
    override fun compare(left: BleHeartRateProbeDevice, right: BleHeartRateProbeDevice): Int {
        val primary = next.compare(left, right)
        return if (primary != 0) primary else compareValues(
            right.advertisesHeartRate,
            left.advertisesHeartRate,
        )
    }
}
