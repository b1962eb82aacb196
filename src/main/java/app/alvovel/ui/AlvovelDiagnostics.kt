/*
 * Gathers everything the owner diagnostics screen shows in one pass. It runs on the IO dispatcher
 * and first fixes today's local day window. It then reads the final body model, today's strap
 * workouts and one Lane per external source, plus the Google token, scope and status state,
 * source-truth winners, check-in energy and the coach, workout, calibration and shadow ledgers.
 * All of this is assembled into one AlvovelDiagnosticSnapshot. The private text helpers turn
 * nullable metric fields into display strings, and a null row or field always yields null.
 */
package app.alvovel.ui

import android.content.Context
import app.alvovel.analytics.CoachFeedbackStore
import app.alvovel.analytics.CoachValidationStore
import app.alvovel.analytics.PersonalValidationLedger
import app.alvovel.analytics.ProspectiveValidationEngine
import app.alvovel.analytics.ShadowModelStore
import app.alvovel.analytics.WorkoutOutcomeValidation
import app.alvovel.cloud.AlvovelCloudParityStore
import app.alvovel.data.BodySourceIds
import app.alvovel.data.CheckInStore
import app.alvovel.data.DailyMetric
import app.alvovel.data.HrSample
import app.alvovel.data.SleepSession
import app.alvovel.data.SourceTruthResolver
import app.alvovel.data.WhoopRepository
import app.alvovel.data.WorkoutRow
import app.alvovel.ingest.GoogleHealthNativeStatusStore
import app.alvovel.ingest.ProviderBrokerStatusStore
import app.alvovel.ingest.ProviderCatalog
import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.ProviderTokenStore
import app.alvovel.ingest.SamsungGatewayState
import java.text.DateFormat
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads the owner diagnostics snapshot: each source lane's stored rows, sleeps, workouts and
 * today's heart rate next to the final body model, plus the validation ledgers. Every read falls
 * back to empty, so one failing source shows as zero rows rather than failing the screen.
 */
internal object AlvovelDiagnostics {
    /**
     * Source ids for the three external lanes, passed straight to the repository's per-source
     * queries.
     */
    private const val GOOGLE = "google-health-fitbit"
    private const val HEALTH_CONNECT = "health-connect"
    private const val SAMSUNG = "samsung-health"

    /** One source's stored evidence. */
    private class Lane(val rows: List<DailyMetric>, val sleeps: List<SleepSession>, val workouts: List<WorkoutRow>, val todayHr: List<HrSample>, val previousHr: List<HrSample>) {
        /**
         * Matches on the ISO day string, so a lane with no row for today gives null, and every
         * text helper then yields null too.
         */
        fun today(day: String): DailyMetric? = rows.find { it.day == day }
    }

    /**
     * Each step is its own read on the IO dispatcher. Most reads are wrapped in runCatching, so a
     * failing store degrades that one field to empty, zero or "none" instead of failing the whole
     * snapshot.
     */
    suspend fun read(context: Context, model: AppViewModel): AlvovelDiagnosticSnapshot = withContext(Dispatchers.IO) {
        val repo = model.repository
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now()
        val day = today.toString()
        // Today's window runs from local midnight to the next local midnight in epoch seconds.
        // Deriving it from atStartOfDay keeps DST days right, because those windows span 82,800 or
        // 90,000 s instead of 86,400.
        val dayStart = today.atStartOfDay(zone).toEpochSecond()
        val dayEnd = today.plusDays(1).atStartOfDay(zone).toEpochSecond()
        val nowSec = System.currentTimeMillis() / 1_000L
        val policy = repo.sourcePolicy.value
        // The final body model, which is used for today's body row, for next-morning recovery in
        // workout validation and for prospective validation.
        val body = runCatching { repo.bodyDays() }.getOrDefault(emptyList())
        val bodyToday = body.find { it.day == day }
        // Only today's strap workouts, which feed the local workout count and the highest local
        // strain.
        val local = runCatching { repo.workouts(BodySourceIds.STRAP, dayStart, dayEnd) }.getOrDefault(emptyList())
        val google = lane(repo, GOOGLE, dayStart, dayEnd, nowSec)
        val hc = lane(repo, HEALTH_CONNECT, dayStart, dayEnd, nowSec)
        val samsung = lane(repo, SAMSUNG, dayStart, dayEnd, nowSec)
        val googleStatus = GoogleHealthNativeStatusStore.read(context)
        // A failed token read is treated like no token, which the token and scope states below
        // report as "none".
        val token = runCatching { ProviderTokenStore.read(context, ProviderId.GOOGLE_HEALTH_FITBIT) }.getOrNull()
        // If the provider has no OAuth block, the required set is empty, and the scope state then
        // reads "complete" whenever a scope string was reported.
        val required = ProviderCatalog.providers.first { it.id == ProviderId.GOOGLE_HEALTH_FITBIT }.oauth?.scopes.orEmpty()
        // The granted scope string is split on spaces, newlines and tabs, and blanks are dropped,
        // so "a  b\tc" becomes {a, b, c}. The result is null when there is no token or the token
        // reports no scope.
        val granted = token?.scope?.split(' ', '\n', '\t')?.filter { it.isNotBlank() }?.toSet()
        val sourceTruth = SourceTruthResolver.load(repo, day)
        // Maps each metric key to its winner's label, then to the winner's source id, then to
        // "none".
        val winners = sourceTruth.metrics.associate { it.key to (it.winnerLabel.ifBlank { it.winnerSourceId ?: "none" }) }
        val checkIn = CheckInStore.SOURCE_ID
        // 120 days of check-in energy keyed by day, joined to body rows as reportedEnergy for
        // prospective validation.
        val energy = runCatching { repo.metricSeries(checkIn, CheckInStore.KEY_ENERGY, today.minusDays(120).toString(), day) }
            .getOrDefault(emptyList()).associate { it.day to it.value }
        // A null primary means automatic selection, and in that case every body row goes into
        // prospective validation.
        val primary = policy.primarySourceId?.let(BodySourceIds::baseSource)
        val coachValidation = runCatching { CoachValidationStore(repo).state(nowSec) }.getOrDefault(app.alvovel.analytics.CoachValidation.LedgerState.EMPTY)
        // Covers workouts from the last 60 days (60 × 86,400 = 5,184,000 s). If any read inside
        // throws, the whole observation list falls back to empty.
        val workoutObservations = runCatching {
            repo.bodyWorkouts(nowSec - 60L * 86_400L, nowSec).mapNotNull { row ->
                val workoutDay = Instant.ofEpochSecond(row.startTs).atZone(zone).toLocalDate()
                // Only workouts with a stored plan snapshot for their local day and start time
                // become observations; the rest are skipped.
                val plan = app.alvovel.data.WorkoutPlanSnapshotStore(repo).load(workoutDay.toString(), row.startTs) ?: return@mapNotNull null
                // Next-morning recovery is taken from the body row for the day after the workout's
                // local start day, and is null when that day has no row yet.
                WorkoutOutcomeValidation.Observation(
                    plan = plan,
                    sessionExertion = row.strain,
                    assessment = app.alvovel.data.WorkoutResponseStore(repo).load(workoutDay.toString(), row.startTs),
                    nextMorningRecovery = body.find { it.day == workoutDay.plusDays(1).toString() }?.recovery,
                )
            }
        }.getOrDefault(emptyList())
        // A failed connector read leaves the state null, and the snapshot shows that as "unknown".
        val samsungState = runCatching { AppViewModelSamsungHealthConnectorFactory().connectionState(context) }.getOrNull()
        val shadowRows = ShadowModelStore.reviewQueue(context)

        // Each source gets its latest temperature and SpO2 day from the maximum ISO day string
        // among rows with that field, which sorts correctly as text, or "none" when no row has it.
        // Samsung's total workout count and latest workout day come from a separate all-time
        // workout read.
        AlvovelDiagnosticSnapshot(
            today = day,
            primarySourceId = policy.primarySourceId ?: "automatic",
            effectiveMaxHr = "${model.effectiveHrMax} bpm",
            todaySleepSource = winners["sleep"] ?: "none",
            todayTempSource = winners["temp"] ?: "none",
            todaySpo2Source = winners["spo2"] ?: "none",
            todayEffortSource = winners["effort"] ?: "none",
            todayExplanation = sourceTruth.metrics.firstOrNull { it.winnerSourceId != null }?.explanation ?: "No source has a row for today yet.",
            bodyRows = body.size,
            bodyLatestDay = model.latestDay(body),
            todayBodyRecovery = bodyToday?.recovery?.let { "%.0f%%".format(Locale.US, it) },
            todayBodyEffort = effortText(bodyToday),
            todayBodySleep = sleepText(bodyToday),
            todayBodyTemp = tempText(bodyToday),
            todayBodySpo2 = spo2Text(bodyToday),
            todayLocalWorkoutEffort = local.mapNotNull { it.strain }.maxOrNull()?.let { "%.1f".format(Locale.US, it) },
            localTodayWorkouts = local.size,
            googleBrokerLinked = ProviderBrokerStatusStore.isConnected(context, ProviderId.GOOGLE_HEALTH_FITBIT),
            googleTokenState = when {
                // The checks run in this order: no token, still fresh, expired but holding a
                // refresh token, and otherwise expired with a reconnect needed.
                token == null -> "none"
                ProviderTokenStore.isFresh(token) -> "fresh"
                token.refreshToken != null -> "expired-refreshable"
                else -> "expired-reconnect"
            },
            googleScopeState = when {
                // Worked case: required {a, b, c} and granted {a} gives "missing 2". A token with
                // no scope string reads "not reported" rather than "none".
                granted == null -> if (token == null) "none" else "not reported"
                required.all { it in granted } -> "complete"
                else -> "missing ${required.count { it !in granted }}"
            },
            googleStatusMessage = googleStatus.message,
            googleLastSync = if (googleStatus.lastSyncEpochMs > 0L) DateFormat.getDateTimeInstance().format(Date(googleStatus.lastSyncEpochMs)) else "never",
            googleRows = google.rows.size,
            googleLatestDay = model.latestDay(google.rows),
            googleSleepSessions = google.sleeps.size,
            googleLatestSleepDay = model.latestSleepDay(google.sleeps),
            googleLatestTempDay = google.rows.filter { it.skinTempDevC != null }.maxOfOrNull { it.day } ?: "none",
            googleLatestSpo2Day = google.rows.filter { it.spo2Pct != null }.maxOfOrNull { it.day } ?: "none",
            googleSleepReason = googleStatus.sleepReason,
            googleTempReason = googleStatus.tempReason,
            googleSpo2Reason = googleStatus.spo2Reason,
            googleTodayHrEvidence = hrEvidence(google.todayHr, zone),
            googleTodayWorkouts = google.workouts.size,
            todayGoogleEffort = effortText(google.today(day)),
            todayGoogleSleep = sleepText(google.today(day)),
            todayGoogleTemp = tempText(google.today(day)),
            todayGoogleSpo2 = spo2Text(google.today(day)),
            healthConnectRows = hc.rows.size,
            healthConnectLatestDay = model.latestDay(hc.rows),
            healthConnectSleepSessions = hc.sleeps.size,
            healthConnectLatestSleepDay = model.latestSleepDay(hc.sleeps),
            healthConnectLatestTempDay = hc.rows.filter { it.skinTempDevC != null }.maxOfOrNull { it.day } ?: "none",
            healthConnectLatestSpo2Day = hc.rows.filter { it.spo2Pct != null }.maxOfOrNull { it.day } ?: "none",
            healthConnectTodayHrEvidence = hrEvidence(hc.todayHr, zone),
            healthConnectTodayEffortEvidence = hc.today(day)?.let { row ->
                listOfNotNull(row.activeMinutes?.let { "$it active min" }, row.zoneMinutes?.let { "$it zone min" }, row.steps?.let { "$it steps" })
                    .joinToString(" · ").ifBlank { "no dose" }
            } ?: "none",
            healthConnectPreviousHrEvidence = hrEvidence(hc.previousHr, zone),
            healthConnectDayComparison = "today ${model.dailySignalLabel(hc.today(day))} · body ${model.dailySignalLabel(bodyToday)}",
            healthConnectHrOrigins = hc.todayHr.groupingBy { it.deviceId }.eachCount().map { (origin, count) -> "$origin · $count samples" },
            healthConnectTodayWorkouts = hc.workouts.size,
            todayHealthConnectEffort = effortText(hc.today(day)),
            todayHealthConnectSleep = sleepText(hc.today(day)),
            todayHealthConnectTemp = tempText(hc.today(day)),
            todayHealthConnectSpo2 = spo2Text(hc.today(day)),
            samsungConnectionState = when (samsungState) {
                // The when covers every gateway state plus null, so adding a new state needs a new
                // label here.
                SamsungGatewayState.Ready -> "connected"
                SamsungGatewayState.AuthorizationRequired -> "authorization required"
                is SamsungGatewayState.Unavailable -> samsungState.reason
                null -> "unknown"
            },
            samsungRows = samsung.rows.size,
            samsungLatestDay = model.latestDay(samsung.rows),
            samsungSleepSessions = samsung.sleeps.size,
            samsungLatestSleepDay = model.latestSleepDay(samsung.sleeps),
            samsungWorkouts = runCatching { repo.workouts(SAMSUNG, 0L, nowSec).size }.getOrDefault(0),
            samsungLatestWorkoutDay = runCatching { repo.workouts(SAMSUNG, 0L, nowSec) }.getOrDefault(emptyList())
                .maxOfOrNull { it.startTs }?.let { Instant.ofEpochSecond(it).atZone(zone).toLocalDate().toString() } ?: "none",
            samsungTodayHrSamples = samsung.todayHr.size,
            samsungTodayHrEvidence = hrEvidence(samsung.todayHr, zone),
            samsungTodayWorkouts = samsung.workouts.size,
            todaySamsungEffort = effortText(samsung.today(day)),
            todaySamsungSleep = sleepText(samsung.today(day)),
            todaySamsungTemp = tempText(samsung.today(day)),
            todaySamsungSpo2 = spo2Text(samsung.today(day)),
            sourceTruth = sourceTruth,
            cloudParity = AlvovelCloudParityStore.read(context),
            coachValidation = coachValidation,
            coachFeedback = runCatching { CoachFeedbackStore(repo).all(nowSec) }.getOrDefault(emptyList()),
            prospectiveValidation = ProspectiveValidationEngine.evaluate(
                body.filter { primary == null || BodySourceIds.baseSource(it.deviceId) == primary }.map { row ->
                    ProspectiveValidationEngine.Observation(
                        day = row.day,
                        sourceId = BodySourceIds.baseSource(row.deviceId),
                        sourceEpochDay = policy.epochStartDay,
                        capacity = row.recovery,
                        reportedEnergy = energy[row.day],
                    )
                },
                day,
            ),
            workoutValidation = WorkoutOutcomeValidation.summarize(workoutObservations),
            personalCalibration = PersonalValidationLedger.weeklyReport(context, today),
            shadowRollout = ShadowModelStore.summary(context),
            shadowReviewRows = shadowRows,
            shadowReviewReport = ShadowModelStore.reviewReport(context),
        )
    }

    /**
     * Builds one source's lane from five independent reads, each falling back to empty on failure.
     * Sleeps span from epoch 0 to now, workouts and HR cover today's window, and previousHr covers
     * the 86,400 s before today's start. Both HR reads pass 200,000 as their last argument.
     */
    private suspend fun lane(repo: WhoopRepository, sourceId: String, dayStart: Long, dayEnd: Long, nowSec: Long) = Lane(
        rows = runCatching { repo.days(sourceId) }.getOrDefault(emptyList()),
        sleeps = runCatching { repo.sleepSessions(sourceId, 0L, nowSec) }.getOrDefault(emptyList()),
        workouts = runCatching { repo.workouts(sourceId, dayStart, dayEnd) }.getOrDefault(emptyList()),
        todayHr = runCatching { repo.hrSamples(sourceId, dayStart, dayEnd, 200_000) }.getOrDefault(emptyList()),
        previousHr = runCatching { repo.hrSamples(sourceId, dayStart - 86_400L, dayStart, 200_000) }.getOrDefault(emptyList()),
    )

    /** Sample count and the first and last local time, e.g. "412 samples · 06:02–13:40". */
    private fun hrEvidence(samples: List<HrSample>, zone: ZoneId): String {
        // The first and last times come from the minimum and maximum timestamps, so the sample
        // list does not need to be sorted.
        if (samples.isEmpty()) return "none"
        val first = Instant.ofEpochSecond(samples.minOf { it.ts }).atZone(zone).toLocalTime()
        val last = Instant.ofEpochSecond(samples.maxOf { it.ts }).atZone(zone).toLocalTime()
        return "${samples.size} samples · %02d:%02d–%02d:%02d".format(Locale.US, first.hour, first.minute, last.hour, last.minute)
    }

    /**
     * Locale.US keeps a dot as the decimal mark. For example, strain 12.34 shows as "12.3".
     */
    private fun effortText(row: DailyMetric?): String? = row?.strain?.let { "%.1f".format(Locale.US, it) }
    /**
     * Minutes are truncated to whole numbers before splitting, so 452.7 becomes 452 and shows as
     * "7h 32m".
     */
    private fun sleepText(row: DailyMetric?): String? = row?.totalSleepMin?.let { "%dh %02dm".format(Locale.US, it.toInt() / 60, it.toInt() % 60) }
    /**
     * The sign is always shown, so 0.26 shows as "+0.3 °C" and -0.04 shows as "-0.0 °C".
     */
    private fun tempText(row: DailyMetric?): String? = row?.skinTempDevC?.let { "%+.1f °C".format(Locale.US, it) }
    /**
     * 96.24 shows as "96.2%".
     */
    private fun spo2Text(row: DailyMetric?): String? = row?.spo2Pct?.let { "%.1f%%".format(Locale.US, it) }
}
