/*
 * Orders heart rate origin evidence by sample count, highest first, by swapping the operands;
 * counts 3 and 7 give 7 first.
 */
package app.alvovel.ingest

import java.util.Comparator

internal class HeartRateSampleCountDescComparator : Comparator<HealthConnectImporter.HeartRateOriginEvidence> {
    override fun compare(o1: HealthConnectImporter.HeartRateOriginEvidence?, o2: HealthConnectImporter.HeartRateOriginEvidence?): Int =
        compareValues(o2!!.sampleCount, o1!!.sampleCount)
}
