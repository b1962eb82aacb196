/*
 * Uses the wrapped comparator first and breaks its ties by rssi descending, so -50 sorts before
 * -70.
 */
package app.alvovel.ble

import kotlin.comparisons.compareValues

class RssiThenComparator(
    private val next: Comparator<BleHeartRateProbeDevice>,
) : Comparator<BleHeartRateProbeDevice> {
    override fun compare(left: BleHeartRateProbeDevice, right: BleHeartRateProbeDevice): Int {
        val primary = next.compare(left, right)
        return if (primary != 0) primary else compareValues(right.rssi, left.rssi)
    }
}
