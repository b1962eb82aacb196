/*
 * Fetches recent Google Health (Fitbit) data from a broker service over HTTP, signing each request
 * with a fresh cloud ID token, and stores it in the local repository. refreshConnectionStatus only
 * asks the broker whether the account is linked and records the answer. importRecent fetches one
 * JSON payload and parses its daily metrics and sleep sessions. It moves SpO2 and skin temperature
 * onto the wake day, fills gaps from rows already stored, then upserts everything. Both methods
 * write the connection flag to ProviderBrokerStatusStore, and importRecent also writes a
 * per-signal status to GoogleHealthNativeStatusStore on each path except a missing URL or token.
 */
package app.alvovel.ingest

import android.content.Context
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.data.AppleDaily
import app.alvovel.data.DailyMetric
import app.alvovel.data.ImportSummary
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopRepository
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * A singleton, so the HTTP client and constants below are shared by every call from any caller.
 */
object GoogleHealthBrokerImporter {
    /**
     * Used as the source label of every ImportSummary this object returns.
     */
    private const val SOURCE = "Google Health API"
    /**
     * Default window passed to the broker; callers can override it per import.
     */
    private const val LOOKBACK_DAYS = 21

    /**
     * One client serves both requests; the 60 second call timeout caps the whole exchange, even if
     * connect and read each stay within their own limits.
     */
    private val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(45, TimeUnit.SECONDS)
        .callTimeout(60, TimeUnit.SECONDS)
        .build()

    /**
     * Returns true only when the broker answers 2xx with "connected": true. A missing URL, a
     * missing token, a thrown exception or a non-2xx reply all give false, and on those paths the
     * stored flag is left unchanged.
     */
    suspend fun refreshConnectionStatus(context: Context): Boolean {
        val installId = ProviderBrokerInstallId.get(context)
        // A null status URL means the broker is not configured, so no request is made.
        val url = ProviderBrokerConfig.statusUrl(ProviderId.GOOGLE_HEALTH_FITBIT, installId) ?: return false
        // Without a token the call would only be rejected, so it stops here before any network
        // traffic.
        val idToken = AlvovelCloudAccount.freshIdToken(context) ?: return false
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $idToken")
            .get()
            .build()
        // Exceptions from the network or from JSON parsing become false through getOrDefault.
        return runCatching {
            http.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@use false
                // An empty or non-JSON body makes JSONObject throw, which also ends in false.
                val json = JSONObject(response.body?.string().orEmpty())
                val connected = json.optBoolean("connected", false)
                // The store is updated only once the broker has given a readable answer, whether
                // true or false.
                ProviderBrokerStatusStore.setConnected(
                    context,
                    ProviderId.GOOGLE_HEALTH_FITBIT,
                    connected,
                )
                connected
            }
        }.getOrDefault(false)
    }

    /**
     * Returns a failure summary for setup, transport or connection errors. Otherwise it returns a
     * success summary whose counts and day range come from the merged rows.
     */
    suspend fun importRecent(
        context: Context,
        repo: WhoopRepository,
        lookbackDays: Int = LOOKBACK_DAYS,
    ): ImportSummary {
        val installId = ProviderBrokerInstallId.get(context)
        // lookbackDays goes to the broker unchanged; a null URL means the connector is not
        // configured.
        val url = ProviderBrokerConfig.syncUrl(
            provider = ProviderId.GOOGLE_HEALTH_FITBIT,
            installationId = installId,
            days = lookbackDays,
        ) ?: return ImportSummary.failure(SOURCE, "Google Health connector URL is not configured.")
        val idToken = AlvovelCloudAccount.freshIdToken(context)
            ?: return ImportSummary.failure(
                SOURCE,
                "Alvovel could not renew the cloud session. Open Account & Settings and sign in again.",
            )
        val request = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("Authorization", "Bearer $idToken")
            .get()
            .build()
        // parsed holds the decoded success body. Every failure inside this block is routed to
        // getOrElse, which records the error and returns from importRecent.
        val parsed = runCatching {
            http.newCall(request).execute().use { response ->
                val text = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    // Error bodies may not be JSON; then code is empty and the generic message is
                    // used.
                    val error = runCatching { JSONObject(text) }.getOrNull()
                    val code = error?.optString("code").orEmpty()
                    val message = error?.optString("error").orEmpty().ifBlank { "Google Health sync failed" }
                    // A 409 or an explicit reconnect code means the Google link is gone, so the
                    // stored flag is cleared before the broker's message is surfaced.
                    if (response.code == 409 || code == "provider_reconnect_required") {
                        ProviderBrokerStatusStore.setConnected(
                            context,
                            ProviderId.GOOGLE_HEALTH_FITBIT,
                            false,
                        )
                        throw IllegalStateException(message)
                    }
                    // 401 and 403 concern the cloud session, not the Google link, so the
                    // connection flag is not touched.
                    if (response.code == 401 || response.code == 403) {
                        throw IllegalStateException("Alvovel cloud rejected the account session: $message")
                    }
                    // Any other status keeps at most 220 characters of the raw body for diagnosis.
                    throw IllegalStateException("Google Health connector ${response.code}: ${text.take(220)}")
                }
                // A 2xx body that is not valid JSON throws here and takes the same failure path.
                JSONObject(text)
            }
        }.getOrElse { error ->
            val detail = error.message ?: "Google Health sync failed."
            // The same error detail is copied to every per-signal reason, shortened to 180
            // characters for the message and 120 for each reason.
            GoogleHealthNativeStatusStore.save(
                context,
                GoogleHealthNativeStatus(
                    lastSyncEpochMs = System.currentTimeMillis(),
                    message = detail.take(180),
                    sleepReason = detail.take(120),
                    spo2Reason = detail.take(120),
                    tempReason = detail.take(120),
                    bodyModelReason = "No Google rows imported.",
                ),
            )
            return ImportSummary.failure(SOURCE, detail)
        }

        // A 2xx reply can still report no link; that case is treated as a failure and clears the
        // flag.
        if (!parsed.optBoolean("connected", false)) {
            ProviderBrokerStatusStore.setConnected(context, ProviderId.GOOGLE_HEALTH_FITBIT, false)
            GoogleHealthNativeStatusStore.save(
                context,
                GoogleHealthNativeStatus(
                    lastSyncEpochMs = System.currentTimeMillis(),
                    message = "Google Health is not connected yet.",
                    sleepReason = "Connect Google Health first.",
                    spo2Reason = "Connect Google Health first.",
                    tempReason = "Connect Google Health first.",
                    bodyModelReason = "Google is not linked to this Alvovel install.",
                ),
            )
            return ImportSummary.failure(SOURCE, "Google Health is not connected yet.")
        }
        // Marked connected only after the broker has confirmed the link in a successful sync.
        ProviderBrokerStatusStore.setConnected(context, ProviderId.GOOGLE_HEALTH_FITBIT, true)

        // Keyed by day string. A later item for the same day replaces the earlier one but keeps
        // its insertion position.
        val rowsByDay = linkedMapOf<String, DailyMetric>()
        val daily = parsed.optJSONArray("dailyMetrics")
        if (daily != null) {
            for (index in 0 until daily.length()) {
                // Entries that are not objects, or that have a blank day, are skipped.
                val item = daily.optJSONObject(index) ?: continue
                val day = item.optString("day")
                if (day.isBlank()) continue
                // strain and recovery are never set by this source. Skin temperature outside ±10
                // or non-finite is dropped to null.
                rowsByDay[day] = DailyMetric(
                    deviceId = "google-health-fitbit",
                    day = day,
                    totalSleepMin = item.optDoubleOrNull("totalSleepMin"),
                    efficiency = item.optDoubleOrNull("efficiency"),
                    deepMin = item.optDoubleOrNull("deepMin"),
                    remMin = item.optDoubleOrNull("remMin"),
                    lightMin = item.optDoubleOrNull("lightMin"),
                    disturbances = item.optIntOrNull("disturbances"),
                    restingHr = item.optIntOrNull("restingHr"),
                    avgHrv = item.optDoubleOrNull("avgHrv"),
                    strain = null,
                    recovery = null,
                    exerciseCount = item.optIntOrNull("exerciseCount"),
                    spo2Pct = item.optDoubleOrNull("spo2Pct"),
                    skinTempDevC = item.optDoubleOrNull("skinTempDevC")?.plausibleTempDeviation(),
                    respRateBpm = item.optDoubleOrNull("respRateBpm"),
                    steps = item.optIntOrNull("steps"),
                    activeKcalEst = item.optDoubleOrNull("activeKcalEst"),
                    activeMinutes = item.optIntOrNull("activeMinutes"),
                    zoneMinutes = item.optIntOrNull("zoneMinutes"),
                )
            }
        }

        // Timestamps are read later as epoch seconds. Entries missing either end, or with end <=
        // start, are skipped.
        val sleepSessions = mutableListOf<SleepSession>()
        val sleep = parsed.optJSONArray("sleepSessions")
        if (sleep != null) {
            for (index in 0 until sleep.length()) {
                val item = sleep.optJSONObject(index) ?: continue
                val start = item.optLongOrNull("startTs") ?: continue
                val end = item.optLongOrNull("endTs") ?: continue
                if (end <= start) continue
                sleepSessions += SleepSession(
                    deviceId = "google-health-fitbit",
                    startTs = start,
                    endTs = end,
                    efficiency = item.optDoubleOrNull("efficiency"),
                    restingHr = item.optIntOrNull("restingHr"),
                    avgHrv = item.optDoubleOrNull("avgHrv"),
                    stagesJSON = item.optString("stagesJSON").ifBlank { null },
                )
            }
        }

        // Stored Health Connect and Google sessions are added so that alignment still works when
        // this payload carries no sessions. Only the payload's own sessions are saved later.
        val sleepWakeShiftDays = alignSleepSignalsToWakeDay(
            rowsByDay = rowsByDay,
            sleepSessions = sleepSessions + referenceSleepSessions(repo, lookbackDays),
        )
        // The start days emptied by alignment are passed in so that merging does not bring back
        // the values just moved off them.
        val dailyMetrics = mergeWithExisting(repo, rowsByDay.values.toList(), ignoreSpo2AndTempDays = sleepWakeShiftDays)
        if (dailyMetrics.isNotEmpty()) {
            // The device row is upserted before any rows that reference it.
            repo.upsertDevice("google-health-fitbit", name = "Google Health API")
            repo.upsertDailyMetrics(dailyMetrics)
            // Days with steps or active calories are also written to the AppleDaily table; rows
            // with neither are left out.
            val appleRows = dailyMetrics
                .filter { it.steps != null || it.activeKcalEst != null }
                .map { AppleDaily("google-health-fitbit", it.day, it.steps, it.activeKcalEst) }
            if (appleRows.isNotEmpty()) repo.upsertAppleDaily(appleRows)
        }
        if (sleepSessions.isNotEmpty()) {
            repo.upsertDevice("google-health-fitbit", name = "Google Health API")
            repo.upsertSleepSessions(sleepSessions)
        }

        // Counts are taken after merging, so they include values filled in from stored rows.
        val spo2Days = dailyMetrics.count { it.spo2Pct != null }
        val tempDays = dailyMetrics.count { it.skinTempDevC != null }
        val sleepDays = dailyMetrics.count { it.totalSleepMin != null }
        val hrvDays = dailyMetrics.count { it.avgHrv != null }
        val restingHrDays = dailyMetrics.count { it.restingHr != null }
        val respRateDays = dailyMetrics.count { it.respRateBpm != null }
        val stepDays = dailyMetrics.count { it.steps != null }
        // Preference order: session count, then daily sleep totals, then the broker's own reason
        // or a fallback.
        val sleepReason = if (sleepSessions.isNotEmpty()) {
            "Imported ${sleepSessions.size} sleep session${if (sleepSessions.size == 1) "" else "s"}."
        } else if (sleepDays > 0) {
            "Imported $sleepDays daily sleep total${if (sleepDays == 1) "" else "s"}."
        } else {
            // The clamp affects only this message. A 60-day import reads "45 days" even though 60
            // was requested.
            parsed.connectorReason("sleepReason", "No sleep rows returned for the last ${lookbackDays.coerceIn(1, 45)} days.")
        }
        val spo2Reason = if (spo2Days > 0) {
            "Imported $spo2Days SpO2 day${if (spo2Days == 1) "" else "s"}."
        } else {
            parsed.connectorReason("spo2Reason", "SpO2 was not returned by Google for this range.")
        }
        val tempReason = if (tempDays > 0) {
            "Imported $tempDays temperature day${if (tempDays == 1) "" else "s"}."
        } else {
            parsed.connectorReason("tempReason", "Temperature was not returned by Google for this range.")
        }
        // Reports only whether anything was merged; body-model scoring itself is not done here.
        val mergeReason = if (dailyMetrics.isEmpty() && sleepSessions.isEmpty()) {
            "No supported Google rows were available to merge."
        } else {
            "Imported into the Google source; Alvovel scores and merges this into the body model after sync."
        }
        // Only non-zero counts are put in the map, so a missing key means zero.
        val counts = buildMap {
            if (dailyMetrics.isNotEmpty()) put("dailyMetric", dailyMetrics.size)
            if (sleepSessions.isNotEmpty()) put("sleepSession", sleepSessions.size)
            if (spo2Days > 0) put("spo2Days", spo2Days)
            if (tempDays > 0) put("tempDays", tempDays)
            if (sleepDays > 0) put("sleepDays", sleepDays)
            if (stepDays > 0) put("stepDays", stepDays)
        }
        // minOrNull and maxOrNull compare strings, which matches date order only for ISO
        // yyyy-MM-dd days.
        val days = dailyMetrics.map { it.day }
        val imported = ImportSummary(
            source = SOURCE,
            counts = counts,
            startDay = days.minOrNull(),
            endDay = days.maxOrNull(),
            message = if (dailyMetrics.isEmpty() && sleepSessions.isEmpty()) {
                "Google Health is connected, but no supported daily rows were returned yet."
            } else {
                "Imported Google Health: ${dailyMetrics.size} days, ${sleepSessions.size} sleep sessions, $stepDays step days, $spo2Days SpO2 days, $tempDays temp days."
            },
        )
        // Saved only on success and overwrites the previous status, including any earlier error.
        GoogleHealthNativeStatusStore.save(
            context,
            GoogleHealthNativeStatus(
                lastSyncEpochMs = System.currentTimeMillis(),
                message = imported.message,
                apiDays = dailyMetrics.size,
                sleepDays = sleepDays,
                spo2Days = spo2Days,
                tempDays = tempDays,
                hrvDays = hrvDays,
                rhrDays = restingHrDays,
                respDays = respRateDays,
                sleepReason = sleepReason,
                spo2Reason = spo2Reason,
                tempReason = tempReason,
                bodyModelReason = mergeReason,
            ),
        )
        return imported
    }

    /**
     * Loads stored Google rows for the span between the earliest and latest incoming day. Each new
     * non-null field wins and each null is filled from the stored row. For example, new steps null
     * with stored 8000 gives 8000, while new steps 9000 gives 9000. Days with no stored row pass
     * through unchanged.
     */
    private suspend fun mergeWithExisting(
        repo: WhoopRepository,
        rows: List<DailyMetric>,
        ignoreSpo2AndTempDays: Set<String> = emptySet(),
    ): List<DailyMetric> {
        // Returning early also avoids min() and max(), which throw on an empty list.
        if (rows.isEmpty()) return rows
        val days = rows.map { it.day }
        val existing = repo.dailyMetrics("google-health-fitbit", days.min(), days.max()).associateBy { it.day }
        return rows.map { row ->
            val old = existing[row.day] ?: return@map row
            row.copy(
                totalSleepMin = row.totalSleepMin ?: old.totalSleepMin,
                efficiency = row.efficiency ?: old.efficiency,
                deepMin = row.deepMin ?: old.deepMin,
                remMin = row.remMin ?: old.remMin,
                lightMin = row.lightMin ?: old.lightMin,
                disturbances = row.disturbances ?: old.disturbances,
                restingHr = row.restingHr ?: old.restingHr,
                avgHrv = row.avgHrv ?: old.avgHrv,
                exerciseCount = row.exerciseCount ?: old.exerciseCount,
                spo2Pct = row.spo2Pct ?: if (row.day in ignoreSpo2AndTempDays) null else old.spo2Pct,
                skinTempDevC = row.skinTempDevC ?: if (row.day in ignoreSpo2AndTempDays) null else old.skinTempDevC?.plausibleTempDeviation(),
                respRateBpm = row.respRateBpm ?: old.respRateBpm,
                steps = row.steps ?: old.steps,
                activeKcalEst = row.activeKcalEst ?: old.activeKcalEst,
                activeMinutes = row.activeMinutes ?: old.activeMinutes,
                zoneMinutes = row.zoneMinutes ?: old.zoneMinutes,
            )
        }
    }

    // Moves SpO2 and skin temperature from the day a night's sleep started to the day it ended.
    private fun alignSleepSignalsToWakeDay(
        rowsByDay: LinkedHashMap<String, DailyMetric>,
        sleepSessions: List<SleepSession>,
    ): Set<String> {
        // Returns an empty set when there is nothing to move or nothing to align against.
        if (rowsByDay.isEmpty() || sleepSessions.isEmpty()) return emptySet()
        val shiftedDays = mutableSetOf<String>()
        // This iterates over a snapshot because the loop writes into rowsByDay, and a wake day
        // that is not already present is added as a new key. Wake days are filled only after every
        // start day has been cleared, so a moved value is not pushed forward once more.
        val moves = mutableListOf<Pair<String, DailyMetric>>()
        rowsByDay.toList().forEach { (day, row) ->
            if (row.spo2Pct == null && row.skinTempDevC == null) return@forEach
            // A day with no qualifying overnight session maps to itself and is left alone.
            val wakeDay = sleepSignalWakeDay(day, sleepSessions)
            if (wakeDay == day) return@forEach
            shiftedDays += day
            // The start day loses both signals together, even if only one of them was present.
            rowsByDay[day] = row.copy(spo2Pct = null, skinTempDevC = null)
            moves += wakeDay to row
        }
        moves.forEach { (wakeDay, row) ->
            val target = rowsByDay[wakeDay] ?: DailyMetric(deviceId = "google-health-fitbit", day = wakeDay)
            // Values already on the wake day win; moved values only fill gaps. For example, if day
            // D+1 already has SpO2 96 and day D moves 94, the result is 96.
            rowsByDay[wakeDay] = target.copy(
                spo2Pct = target.spo2Pct ?: row.spo2Pct,
                skinTempDevC = target.skinTempDevC ?: row.skinTempDevC,
            )
        }
        // Returns the start days that were emptied, not the wake days that were filled.
        return shiftedDays
    }

    /**
     * Returns the local end day of the longest session that starts on the given day and ends on a
     * later day, using the device time zone. A night from 23:00 to 07:00 qualifies, while a
     * same-day nap does not. An unparseable day, or a day with no match, is returned unchanged.
     */
    private fun sleepSignalWakeDay(day: String, sleepSessions: List<SleepSession>): String {
        val date = runCatching { LocalDate.parse(day) }.getOrNull() ?: return day
        return sleepSessions
            .filter { session ->
                val start = Instant.ofEpochSecond(session.startTs).atZone(ZoneId.systemDefault()).toLocalDate()
                val end = Instant.ofEpochSecond(session.endTs).atZone(ZoneId.systemDefault()).toLocalDate()
                start == date && end.isAfter(start)
            }
            .maxByOrNull { it.endTs - it.startTs }
            ?.let { Instant.ofEpochSecond(it.endTs).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
            ?: day
    }

    /**
     * The window runs from the start of the local day lookbackDays + 2 days ago to one day past
     * now. With 21 days, that is 23 days back.
     */
    private suspend fun referenceSleepSessions(repo: WhoopRepository, lookbackDays: Int): List<SleepSession> {
        val zone = ZoneId.systemDefault()
        val start = LocalDate.now(zone).minusDays((lookbackDays + 2).toLong()).atStartOfDay(zone).toEpochSecond()
        val end = Instant.now().epochSecond + 86_400
        return repo.sleepSessions("health-connect", start, end) + repo.sleepSessions("google-health-fitbit", start, end)
    }

    /**
     * Rejects NaN, infinities and any deviation larger than 10 in either direction by returning
     * null.
     */
    private fun Double.plausibleTempDeviation(): Double? =
        takeIf { it.isFinite() && it in -10.0..10.0 }

    /**
     * Checks the top-level key first. After that it checks only the first nested object found
     * among diagnostics, debug and evidence, not all three. Results are cut to 120 characters.
     */
    private fun JSONObject.connectorReason(key: String, fallback: String): String {
        optString(key).takeIf { it.isNotBlank() }?.let { return it.take(120) }
        val nested = optJSONObject("diagnostics")
            ?: optJSONObject("debug")
            ?: optJSONObject("evidence")
        nested?.optString(key)?.takeIf { it.isNotBlank() }?.let { return it.take(120) }
        return fallback
    }

    /**
     * Separates a missing or JSON-null field from a real zero. A present value that is not numeric
     * comes back from optDouble as NaN.
     */
    private fun JSONObject.optDoubleOrNull(name: String): Double? =
        if (has(name) && !isNull(name)) optDouble(name) else null

    /**
     * A present value that is not numeric comes back from optInt as 0, not null.
     */
    private fun JSONObject.optIntOrNull(name: String): Int? =
        if (has(name) && !isNull(name)) optInt(name) else null

    /**
     * Same rule as optIntOrNull: only a missing or JSON-null field gives null.
     */
    private fun JSONObject.optLongOrNull(name: String): Long? =
        if (has(name) && !isNull(name)) optLong(name) else null
}
