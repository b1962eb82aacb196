package app.alvovel.ingest

import androidx.health.connect.client.records.StepsRecord
import app.alvovel.ingest.HealthConnectImporter.OriginIntervalValue

/**
 * Collects step counts as ORIGIN-BUCKETED intervals. Buckets by the record's
 * [DataOrigin.packageName] (blank → "unknown"). The WHOLE raw count of each record is the value.
 */
internal class StepEvidenceCollector(
    private val stepEvidence: ArrayList<OriginIntervalValue>,
) : (StepsRecord) -> Unit {
    override fun invoke(r: StepsRecord) {
        val originPkg = r.metadata.dataOrigin.packageName.ifBlank { "unknown" }
        // Step intervals from different origins may overlap, so summing this list across origins
        // can double-count steps.
        stepEvidence += OriginIntervalValue(originPkg, r.startTime.epochSecond, r.endTime.epochSecond, r.count.toDouble())
    }
}
