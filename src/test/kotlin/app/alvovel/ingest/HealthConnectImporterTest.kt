/*
 * Feeds HealthConnectImporter.store hand-built Health Connect records and checks the
 * health-connect rows it writes. For each signal, one data origin is chosen per day: duplicate
 * intervals count once, a staged session from the FITBIT origin beats a longer unstaged phone
 * session, and manual sleep is ignored. Days are bucketed in UTC. Later imports add to stored days
 * rather than clearing them, and skin-temperature deviation needs four earlier days of baseline.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.BodyTemperatureRecord
import androidx.health.connect.client.records.ExerciseSessionRecord
import androidx.health.connect.client.records.HeartRateRecord
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.SleepSessionRecord
import androidx.health.connect.client.records.SleepSessionRecord.Companion.STAGE_TYPE_AWAKE
import androidx.health.connect.client.records.SleepSessionRecord.Companion.STAGE_TYPE_DEEP
import androidx.health.connect.client.records.SleepSessionRecord.Companion.STAGE_TYPE_LIGHT
import androidx.health.connect.client.records.SleepSessionRecord.Companion.STAGE_TYPE_REM
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.metadata.DataOrigin
import androidx.health.connect.client.records.metadata.Metadata
import androidx.health.connect.client.units.Temperature
import app.alvovel.data.WhoopDatabase
import app.alvovel.data.WhoopRepository
import java.time.Instant
import java.time.ZoneOffset
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HealthConnectImporterTest {
    private val repo = WhoopRepository.from(RuntimeEnvironment.getApplication())
    private val utc = ZoneOffset.UTC

    @After
    fun close() = WhoopDatabase.close()

    private fun t(s: String) = Instant.parse(s)
    /**
     * Metadata records the origin package and the recording method, which defaults to automatic.
     */
    private fun meta(pkg: String, method: Int = Metadata.RECORDING_METHOD_AUTOMATICALLY_RECORDED) =
        Metadata(method, "", DataOrigin(pkg), Instant.EPOCH, null, 0L, null)

    private fun steps(pkg: String, from: String, to: String, n: Long) = StepsRecord(t(from), null, t(to), null, n, meta(pkg))
    private fun stage(from: String, to: String, type: Int) = SleepSessionRecord.Stage(t(from), t(to), type)

    @Test
    fun importStoresOneOriginPerSignalIntoTheHealthConnectRows() = runBlocking {
        val records = HealthConnectImporter.Records(
            steps = listOf(
                steps(PHONE, "2026-03-02T08:00:00Z", "2026-03-02T09:00:00Z", 9000),
                // Fitbit outranks the phone; its duplicate interval counts once.
                steps(FITBIT, "2026-03-02T08:00:00Z", "2026-03-02T09:00:00Z", 5000),
                steps(FITBIT, "2026-03-02T08:00:00Z", "2026-03-02T09:00:00Z", 5000),
                steps(FITBIT, "2026-03-02T12:00:00Z", "2026-03-02T13:00:00Z", 1000),
            ),
            sleep = listOf(
                SleepSessionRecord(
                    t("2026-03-01T23:00:00Z"), null, t("2026-03-02T07:00:00Z"), null, meta(FITBIT), null, null,
                    listOf(
                        stage("2026-03-01T23:00:00Z", "2026-03-02T01:00:00Z", STAGE_TYPE_LIGHT),
                        stage("2026-03-02T01:00:00Z", "2026-03-02T02:30:00Z", STAGE_TYPE_DEEP),
                        stage("2026-03-02T02:30:00Z", "2026-03-02T04:00:00Z", STAGE_TYPE_REM),
                        stage("2026-03-02T04:00:00Z", "2026-03-02T04:10:00Z", STAGE_TYPE_AWAKE),
                        stage("2026-03-02T04:10:00Z", "2026-03-02T07:00:00Z", STAGE_TYPE_LIGHT),
                    ),
                ),
                // Longer but without stages and not Fitbit: loses the day.
                SleepSessionRecord(t("2026-03-01T22:00:00Z"), null, t("2026-03-02T08:00:00Z"), null, meta(PHONE), null, null, emptyList()),
                SleepSessionRecord(t("2026-03-02T13:00:00Z"), null, t("2026-03-02T14:00:00Z"), null, meta(PHONE, Metadata.RECORDING_METHOD_MANUAL_ENTRY), null, null, emptyList()),
            ),
            // 45 bpm is outside the accepted resting range, so the phone's reading is the day's.
            restingHr = listOf(
                RestingHeartRateRecord(t("2026-03-02T07:00:00Z"), null, 45, meta(FITBIT)),
                RestingHeartRateRecord(t("2026-03-02T07:05:00Z"), null, 58, meta(PHONE)),
            ),
            exercise = listOf(
                ExerciseSessionRecord(t("2026-03-02T17:00:00Z"), null, t("2026-03-02T17:30:00Z"), null, meta(FITBIT), ExerciseSessionRecord.EXERCISE_TYPE_RUNNING, exerciseRoute = null),
            ),
            heartRate = listOf(
                HeartRateRecord(
                    t("2026-03-02T17:00:00Z"), null, t("2026-03-02T17:30:00Z"), null,
                    listOf(120L, 140L, 160L).mapIndexed { i, bpm -> HeartRateRecord.Sample(t("2026-03-02T17:00:00Z").plusSeconds(600L * i), bpm) },
                    meta(FITBIT),
                ),
            ),
        )

        // Days are assigned in UTC, so the night ending at 07:00 on 03-02 and all of that day's
        // records share one day row.
        val summary = HealthConnectImporter.store(repo, records, utc)

        val day = repo.days("health-connect").single()
        assertEquals("2026-03-02", day.day)
        // FITBIT's 5000, counted once, plus its 1000 gives 6000; the phone's 9000 is left out.
        assertEquals(6000, day.steps)
        // The 480-minute session minus 10 awake minutes gives 470.
        assertEquals(470.0, day.totalSleepMin)
        // Light is 120 minutes plus 170 minutes, which gives 290.
        assertEquals(listOf(90.0, 90.0, 290.0), listOf(day.deepMin, day.remMin, day.lightMin))
        // 470 / 480 = 97.92%, stored as 97.9.
        assertEquals(97.9, day.efficiency)
        // The single awake stage counts as one disturbance.
        assertEquals(1, day.disturbances)
        assertEquals(58, day.restingHr)
        assertEquals(1, day.exerciseCount)
        val session = repo.sleepSessions("health-connect", 0L, Long.MAX_VALUE).single()
        assertEquals(t("2026-03-01T23:00:00Z").epochSecond, session.startTs)
        val workout = repo.workouts("health-connect", 0L, Long.MAX_VALUE).single()
        // The average of 120, 140 and 160 is 140, and the maximum is 160.
        assertEquals(listOf<Any?>("Running", "health-connect", 140, 160), listOf(workout.sport, workout.source, workout.avgHr, workout.maxHr))
        assertEquals(3, repo.hrSamples("health-connect", 0L, Long.MAX_VALUE, 10).size)
        // The manually entered phone session is counted as ignored instead of being stored.
        assertEquals(1, summary.counts["manualSleepIgnored"])
        assertEquals("2026-03-02", summary.startDay)
    }

    @Test
    fun laterImportsKeepStoredValuesAndTemperatureNeedsFourEarlierDays() = runBlocking {
        fun temp(day: Int, c: Double) = BodyTemperatureRecord(t("2026-03-%02dT06:00:00Z".format(day)), null, meta(FITBIT), Temperature.celsius(c))
        HealthConnectImporter.store(
            repo,
            HealthConnectImporter.Records(
                restingHr = listOf(RestingHeartRateRecord(t("2026-03-05T07:00:00Z"), null, 60, meta(FITBIT))),
                bodyTemperature = (1..4).map { temp(it, 36.5) },
            ),
            utc,
        )
        HealthConnectImporter.store(
            repo,
            HealthConnectImporter.Records(
                steps = listOf(steps(FITBIT, "2026-03-05T08:00:00Z", "2026-03-05T09:00:00Z", 700)),
                bodyTemperature = listOf(temp(5, 36.9)),
            ),
            utc,
        )

        val days = repo.days("health-connect").associateBy { it.day }
        // The resting HR from the first import survives the second, which carries none.
        assertEquals(60, days.getValue("2026-03-05").restingHr)
        assertEquals(700, days.getValue("2026-03-05").steps)
        // The baseline comes from the stored earlier days: 36.9 - 36.5.
        assertEquals(0.4, days.getValue("2026-03-05").skinTempDevC!!, 1e-9)
        // Day 4 has only three earlier days, so no deviation is set.
        assertNull(days["2026-03-04"]?.skinTempDevC)
    }

    /**
     * The two origin package names decide which source wins in each test.
     */
    private companion object {
        const val FITBIT = "com.fitbit.FitbitMobile"
        const val PHONE = "com.example.phone"
    }
}
