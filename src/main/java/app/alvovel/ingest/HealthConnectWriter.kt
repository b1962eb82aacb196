/*
 * Writes finished workouts, and the last week's nightly vitals computed from the strap, into
 * Health Connect as records. Each record gets a client id built from the workout start or the
 * night's date, plus the current time as its version. The workout path writes a session and, when
 * any heart-rate samples fall inside it, one heart-rate record. The vitals path reads sleep
 * sessions and daily metrics from WhoopRepository and writes only the types whose write permission
 * is granted.
 */
package app.alvovel.ingest

import android.content.Context
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.HeartRateVariabilityRmssdRecord
import androidx.health.connect.client.records.OxygenSaturationRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RespiratoryRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.metadata.Device
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Percentage
import app.alvovel.data.BodySourceIds
import app.alvovel.data.HrSample
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlin.reflect.KClass

/**
 * Writes Alvovel's own results into Health Connect: finished workouts, and (when the user turns
 * it on) the nightly vitals Alvovel computed. Records carry a client id and the write time as
 * version, so writing the same workout or night again replaces the earlier record.
 */
object HealthConnectWriter {
    /**
     * Counts today, so the vitals window runs from six days before today through today.
     */
    private const val VITAL_DAYS = 7L

    /** Writes the workout and its heart-rate samples inside it; returns how many records were written. */
    suspend fun writeExercise(context: Context, row: WorkoutRow, exerciseType: Int, samples: List<HrSample>): Int {
        val start = Instant.ofEpochSecond(row.startTs)
        // Forces the end at least one second past the start, so a zero-length or reversed row
        // still gets a valid interval; startTs 1000 and endTs 1000 give an end of 1001.
        val end = Instant.ofEpochSecond(maxOf(row.endTs, row.startTs + 1))
        val zone = ZoneId.systemDefault()
        // Wall-clock milliseconds as the version, so a later write with the same client id
        // replaces the earlier record.
        val version = System.currentTimeMillis()
        // Start and end get separate offsets, so a workout that crosses a daylight-saving change
        // keeps the correct local time at each end.
        val startOffset = zone.rules.getOffset(start)
        val endOffset = zone.rules.getOffset(end)
        val records = mutableListOf<Record>(
            ExerciseSessionRecord(
                startTime = start, startZoneOffset = startOffset, endTime = end, endZoneOffset = endOffset,
                metadata = Metadata.activelyRecorded(phone(), "alvovel-workout-${row.startTs}", version),
                exerciseType = exerciseType,
                title = row.sport,
                notes = row.notes,
            ),
        )
        // Keeps samples from the start (inclusive) up to the clamped end (exclusive) with a
        // positive bpm, sorted by time, so every sample lies inside the record's interval.
        val inWindow = samples.filter { it.ts >= row.startTs && it.ts < end.epochSecond && it.bpm > 0 }.sortedBy { it.ts }
        if (inWindow.isNotEmpty()) {
            records += HeartRateRecord(
                startTime = start, startZoneOffset = startOffset, endTime = end, endZoneOffset = endOffset,
                samples = inWindow.map { HeartRateRecord.Sample(Instant.ofEpochSecond(it.ts), it.bpm.toLong()) },
                metadata = Metadata.activelyRecorded(phone(), "alvovel-workout-hr-${row.startTs}", version),
            )
        }
        // Returns the number of ids Health Connect gave back, covering the session and any
        // heart-rate record.
        return HealthConnectImporter.client(context).insertRecords(records).recordIdsList.size
    }

    /**
     * Writes the last week's nightly vitals that Alvovel computed from the strap (resting HR, HRV,
     * respiratory rate, SpO2), each at the end of that night's sleep, for the types the user
     * allowed. Nights without a computed sleep session are skipped. Returns the records written.
     */
    suspend fun write(context: Context, repository: WhoopRepository): Int {
        val client = HealthConnectImporter.client(context)
        // Granted permissions are fetched once, and each record type is then checked against this
        // set.
        val granted = client.permissionController.getGrantedPermissions()
        fun allowed(type: KClass<out Record>) = HealthPermission.getWritePermission(type) in granted
        val source = BodySourceIds.computed(BodySourceIds.STRAP)
        val version = System.currentTimeMillis()
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        val fromDay = today.minusDays(VITAL_DAYS - 1)
        // Start of the first local day of the window.
        val fromTs = fromDay.atStartOfDay(zone).toEpochSecond()
        // Start of tomorrow, so today's sleep sessions are included in full.
        val toTs = today.plusDays(1).atStartOfDay(zone).toEpochSecond()
        // For each local date on which a sleep session ended, keeps the latest end time; the date
        // keys use the same LocalDate string form as the dailyMetrics bounds.
        val nightEnd = repository.sleepSessions(source, fromTs, toTs)
            .groupBy { Instant.ofEpochSecond(it.endTs).atZone(zone).toLocalDate().toString() }
            .mapValues { (_, sessions) -> sessions.maxOf { it.endTs } }
        val records = mutableListOf<Record>()
        repository.dailyMetrics(source, fromDay.toString(), today.toString()).forEach { day ->
            val time = Instant.ofEpochSecond(nightEnd[day.day] ?: return@forEach)
            val offset = zone.rules.getOffset(time)
            // A client id per metric and date, so writing the same night again replaces that
            // night's record.
            fun meta(key: String) = Metadata.autoRecorded(phone(), "alvovel-$key-${day.day}", version)
            if (day.restingHr != null && allowed(RestingHeartRateRecord::class)) {
                records += RestingHeartRateRecord(time, offset, day.restingHr.toLong(), meta("rhr"))
            }
            if (day.avgHrv != null && allowed(HeartRateVariabilityRmssdRecord::class)) {
                records += HeartRateVariabilityRmssdRecord(time, offset, day.avgHrv, meta("hrv"))
            }
            if (day.respRateBpm != null && allowed(RespiratoryRateRecord::class)) {
                records += RespiratoryRateRecord(time, offset, day.respRateBpm, meta("resp"))
            }
            if (day.spo2Pct != null && allowed(OxygenSaturationRecord::class)) {
                records += OxygenSaturationRecord(time, offset, Percentage(day.spo2Pct), meta("spo2"))
            }
        }
        // Skips the insert call when no day had both a night end and an allowed, non-null value.
        if (records.isEmpty()) return 0
        return client.insertRecords(records).recordIdsList.size
    }

    /**
     * Tags every written record as coming from a phone.
     */
    private fun phone() = Device(type = Device.TYPE_PHONE)
}
