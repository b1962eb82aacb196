/*
 * Sort key for heart rate origin evidence: the number of samples it holds.
 */
package app.alvovel.ingest

internal object HeartRateOriginSampleCountKey : (HealthConnectImporter.HeartRateOriginEvidence) -> Comparable<*> {
    override fun invoke(it: HealthConnectImporter.HeartRateOriginEvidence) = it.sampleCount
}
