/*
 * Sort key for heart rate origin evidence: the epoch of its last sample.
 */
package app.alvovel.ingest

internal object HeartRateOriginLastSampleEpochKey : (HealthConnectImporter.HeartRateOriginEvidence) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.HeartRateOriginEvidence) = it.lastSampleEpoch
}
