package app.alvovel.ingest

import androidx.health.connect.client.records.ExerciseSessionRecord
import app.alvovel.data.WorkoutRow
import app.alvovel.ingest.HealthConnectImporter.ActiveKcalEvidence
import app.alvovel.ingest.HealthConnectImporter.WorkoutOriginCandidate
import app.alvovel.ingest.HealthConnectImporter.exerciseName
import app.alvovel.ingest.HealthConnectImporter.sumActiveKcalInWindowForOrigin
import java.time.ZoneId

/**
 * Collects every Health Connect exercise session as a [WorkoutRow]. Origin = the session's source
 * package (blank → "unknown"). Heart rate, effort and distance are left unset here.
 */
internal class ExerciseSessionCollector(
    private val workoutCandidates: ArrayList<WorkoutOriginCandidate>,
    private val activeKcalRecords: ArrayList<ActiveKcalEvidence>,
    private val zone: ZoneId,
) : (ExerciseSessionRecord) -> Unit {
    override fun invoke(r: ExerciseSessionRecord) {
        val start = r.startTime.epochSecond
        val end = r.endTime.epochSecond
        val originPkg = r.metadata.dataOrigin.packageName.ifBlank { "unknown" }
        // The workout belongs to the day it starts in, so a session crossing midnight counts for
        // the earlier date.
        val day = dayOf(zone, r.startTime)
        val type = exerciseName(r)
        // Clamped so an end before the start gives zero duration instead of a negative value.
        val durSec = (end - start).toDouble().coerceAtLeast(0.0)
        // Enrichment: sum active calories inside this session's window from the SAME package.
        // notes carries the workout's user title (or null).
        val kcal = sumActiveKcalInWindowForOrigin(activeKcalRecords, originPkg, start, end)
        // Calories come only from the session's own package in the window, so another app's
        // overlapping calories never inflate this workout.
        val notes = r.title
        val row = WorkoutRow(
            deviceId = "health-connect", startTs = start, endTs = end,
            sport = type,
            source = "health-connect", durationS = durSec,
            energyKcal = kcal, avgHr = null, maxHr = null, strain = null, distanceM = null, zonesJSON = null,
            notes = notes, // workout title
        )
        // Origin travels with the row so candidates from different packages for one day can be
        // told apart later.
        workoutCandidates += WorkoutOriginCandidate(originPkg, day, row)
    }
}
