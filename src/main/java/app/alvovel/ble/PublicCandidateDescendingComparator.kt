/*
 * Orders devices with publicLiveHeartRateCandidate true first; equal flags compare as 0.
 */
package app.alvovel.ble

import kotlin.comparisons.compareValues

class PublicCandidateDescendingComparator : Comparator<BleHeartRateProbeDevice> {
    override fun compare(left: BleHeartRateProbeDevice, right: BleHeartRateProbeDevice): Int =
        compareValues(right.publicLiveHeartRateCandidate, left.publicLiveHeartRateCandidate)
}
