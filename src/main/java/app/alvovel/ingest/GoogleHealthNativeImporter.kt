/*
 * Pulls recent sleep, resting heart rate, HRV, SpO2, respiratory rate and temperature readings
 * from the Google Health REST endpoints and stores them in WhoopRepository under the
 * "google-health-fitbit" device, as per-day DailyMetric rows and SleepSession records.
 * importRecent first checks the stored token, then buildDailyRows fetches each data type through
 * fetchDataPoints, extracts the payload with payloadFor and folds its values into a day-keyed map
 * through mergeDay. SpO2 and temperature values are moved to the wake day of the longest
 * overlapping sleep session, once while fetching and again against stored reference sessions,
 * before mergeWithExisting fills gaps from rows already stored. One ApiReadEvidence instance is
 * passed through every fetch and records what each data type returned, which later explains
 * missing signals in the status saved to GoogleHealthNativeStatusStore.
 */
package app.alvovel.ingest

import android.content.Context
import android.util.Log
import app.alvovel.data.DailyMetric
import app.alvovel.data.ImportSummary
import app.alvovel.data.SleepSession
import app.alvovel.data.WhoopRepository
import java.time.Instant
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/**
 * All per-import state lives in locals and the ApiReadEvidence passed down, so the only state
 * shared between imports is the HTTP client.
 */
object GoogleHealthNativeImporter {
    private const val BASE_URL = "https://health.googleapis.com/v4/users/me/dataTypes"
    /**
     * Default window. importRecent clamps any requested value to 1..45 before using it.
     */
    private const val LOOKBACK_DAYS = 21
    private const val SOURCE = "Google Health API"
    /**
     * One client is reused for every page and data type. Calls go through the blocking execute(),
     * so the network wait happens on whatever thread runs importRecent.
     */
    private val http = OkHttpClient()

    /**
     * The order is token checks, then fetching, then repository writes. A failed token check or
     * fetch returns a failure summary before anything is written, so stored rows are left
     * untouched. Missing scopes and expiry both clear the stored token, so the next attempt has to
     * reconnect.
     */
    suspend fun importRecent(context: Context, repo: WhoopRepository, lookbackDays: Int = LOOKBACK_DAYS): ImportSummary {
        val token = ProviderTokenStore.read(context, ProviderId.GOOGLE_HEALTH_FITBIT) ?: return ImportSummary.failure(SOURCE, "Connect Google Health first.")
        // missingRequiredScopes returns an empty list when the token has no scope string, so a
        // token without recorded scopes passes this check.
        val missing = token.missingRequiredScopes()
        if (missing.isNotEmpty()) {
            ProviderTokenStore.clear(context, ProviderId.GOOGLE_HEALTH_FITBIT)
            // Every count is zero because nothing was imported. The three detail strings tell the
            // UI which signal groups need a reconnect.
            GoogleHealthNativeStatusStore.save(context, GoogleHealthNativeStatus(
                System.currentTimeMillis(),
                "Reconnect Google Health so Alvovel can request sleep, vitals, SpO2, temperature, and activity access.",
                0, 0, 0, 0, 0, 0, 0,
                "Reconnect with sleep access.",
                "Reconnect with oxygen saturation access.",
                "Reconnect with temperature access.",
                "Google permissions are incomplete."
            ))
            return ImportSummary.failure(SOURCE, "Reconnect Google Health so Alvovel can request sleep, vitals, SpO2, temperature, and activity access. Missing: ${missing.joinToString(", ")}")
        }
        // A stale token is cleared here rather than refreshed.
        if (!ProviderTokenStore.isFresh(token)) {
            ProviderTokenStore.clear(context, ProviderId.GOOGLE_HEALTH_FITBIT)
            GoogleHealthNativeStatusStore.save(context, GoogleHealthNativeStatus(System.currentTimeMillis(), "Google Health access expired. Reconnect.", 0, 0, 0, 0, 0, 0, 0, "Google access expired.", "Google access expired.", "Google access expired.", "Reconnect Google Health."))
            return ImportSummary.failure(SOURCE, "Google Health access expired. Tap Connect Google Health again.")
        }

        // buildDailyRows fills sessions as a side effect while parsing sleep. evidence collects
        // the outcome of each data type for the status text.
        val sessions = mutableListOf<SleepSession>()
        val evidence = ApiReadEvidence()
        // runCatching catches any exception from the network, from JSON parsing, or from error()
        // in fetchDataPoints. A failure in any one data type therefore abandons the whole import.
        val rows = runCatching {
            buildDailyRows(token.accessToken, lookbackDays.coerceIn(1, 45), sessions, evidence)
        }.getOrElse { error ->
            val msg = error.message ?: "Google Health sync failed."
            // Expiry is detected from the message text. The error() in fetchDataPoints embeds the
            // status code, e.g. "Google Health sleep failed 401: ...", so a 401 from any data type
            // clears the token.
            if (msg.contains("401")) {
                ProviderTokenStore.clear(context, ProviderId.GOOGLE_HEALTH_FITBIT)
                GoogleHealthNativeStatusStore.save(context, GoogleHealthNativeStatus(System.currentTimeMillis(), "Google Health access expired. Reconnect.", 0, 0, 0, 0, 0, 0, 0, "Google access expired.", "Google access expired.", "Google access expired.", "Reconnect Google Health."))
                return ImportSummary.failure(SOURCE, "Google Health access expired. Tap Connect Google Health again.")
            }
            // Messages are cut to 180 characters for the summary and 120 for each detail field.
            GoogleHealthNativeStatusStore.save(context, GoogleHealthNativeStatus(System.currentTimeMillis(), msg.take(180), 0, 0, 0, 0, 0, 0, 0, msg.take(120), msg.take(120), msg.take(120), "No Google rows imported."))
            return ImportSummary.failure(SOURCE, msg)
        }

        // Stored sessions from both health-connect and this device, so wake days can also be found
        // for rows the current fetch has no session for.
        val referenceSessions = referenceSleepSessions(repo, lookbackDays.coerceIn(1, 45))
        // buildDailyRows has already shifted signals using the imported sessions. This second pass
        // uses the filtered combined list so rows are not pushed forward twice.
        alignSleepSignalsToWakeDay(rows, realignSessions(sessions, referenceSessions))
        // The combined session list is passed so mergeWithExisting can tell when a stored SpO2 or
        // temperature value now belongs to a later wake day.
        val dailyToStore = mergeWithExisting(repo, rows.values.toList(), sessions + referenceSessions)
        // Registers the device before writing rows. It is called again below when sessions exist,
        // so either write path sees a registered device.
        if (dailyToStore.isNotEmpty()) {
            repo.upsertDevice("google-health-fitbit", name = SOURCE)
            repo.upsertDailyMetrics(dailyToStore)
        }
        if (sessions.isNotEmpty()) {
            repo.upsertDevice("google-health-fitbit", name = SOURCE)
            repo.upsertSleepSessions(sessions)
        }

        // sleepDays counts stored rows that have a sleep total. sleepSessionDays counts distinct
        // local wake dates, so two sessions that both end on the same date count once.
        val sleepDays = dailyToStore.count { it.totalSleepMin != null }
        val sleepSessionDays = sessions.map { Instant.ofEpochSecond(it.endTs).atZone(ZoneId.systemDefault()).toLocalDate() }.distinct().size
        val spo2Days = dailyToStore.count { it.spo2Pct != null }
        val tempDays = dailyToStore.count { it.skinTempDevC != null }
        val hrvDays = dailyToStore.count { it.avgHrv != null }
        val rhrDays = dailyToStore.count { it.restingHr != null }
        val respDays = dailyToStore.count { it.respRateBpm != null }
        // Only non-zero counts become keys, so absent signals are omitted from the map rather than
        // reported as 0.
        val counts = buildMap {
            if (dailyToStore.isNotEmpty()) put("dailyMetric", dailyToStore.size)
            if (sessions.isNotEmpty()) put("sleepSession", sessions.size)
            if (sleepDays > 0) put("sleepDays", sleepDays)
            if (sleepSessionDays > 0) put("sleepSessionDays", sleepSessionDays)
            if (spo2Days > 0) put("spo2Days", spo2Days)
            if (tempDays > 0) put("tempDays", tempDays)
            if (hrvDays > 0) put("hrvDays", hrvDays)
            if (rhrDays > 0) put("rhrDays", rhrDays)
            if (respDays > 0) put("respDays", respDays)
        }
        // Empty when both SpO2 and temperature produced days. Otherwise it starts with a space so
        // it can be appended directly to the summary sentence.
        val signalNote = evidence.signalNote(spo2Days, tempDays)
        // The session count takes priority over daily totals. The fallback text repeats the
        // clamped window length.
        val sleepDetail = when {
            sessions.isNotEmpty() -> "Imported ${sessions.size} sleep session${if (sessions.size == 1) "" else "s"}."
            sleepDays > 0 -> "Imported $sleepDays daily sleep total${if (sleepDays == 1) "" else "s"}."
            else -> "No sleep rows returned for the last ${lookbackDays.coerceIn(1, 45)} days."
        }
        val spo2Detail = if (spo2Days > 0) {
            "Imported $spo2Days SpO2 day${if (spo2Days == 1) "" else "s"}."
        } else {
            evidence.missingSpo2Reason()
        }
        val tempDetail = if (tempDays > 0) {
            "Imported $tempDays temperature day${if (tempDays == 1) "" else "s"}."
        } else {
            evidence.missingTempReason()
        }
        // scoreDetail and summary both branch on whether anything at all was stored or any session
        // was parsed.
        val scoreDetail = if (dailyToStore.isEmpty() && sessions.isEmpty()) {
            "No supported Google rows were available to merge."
        } else {
            "Imported into the Google source; Alvovel scores and merges this into the body model after sync."
        }
        val summary = if (dailyToStore.isEmpty() && sessions.isEmpty()) {
            "Google Health connected, but no supported Fitbit rows were returned yet."
        } else {
            "Imported Google Health: ${dailyToStore.size} days, $sleepDays sleep days, ${sessions.size} sleep sessions, $spo2Days SpO2 days, $tempDays temp days.$signalNote"
        }
        // The first and last values are ISO day strings, so min and max give the stored date
        // range.
        Log.i("AlvovelGoogleNative", "rows=${dailyToStore.size} sleepDays=$sleepDays sessions=${sessions.size} hrv=$hrvDays rhr=$rhrDays resp=$respDays spo2=$spo2Days temp=$tempDays first=${dailyToStore.minOfOrNull { it.day }} last=${dailyToStore.maxOfOrNull { it.day }}")
        GoogleHealthNativeStatusStore.save(context, GoogleHealthNativeStatus(System.currentTimeMillis(), summary, dailyToStore.size, sleepDays, spo2Days, tempDays, hrvDays, rhrDays, respDays, sleepDetail, spo2Detail, tempDetail, scoreDetail))
        // Start and end days are null when nothing was stored.
        return ImportSummary(SOURCE, counts, dailyToStore.mapNotNull { it.day }.minOrNull(), dailyToStore.mapNotNull { it.day }.maxOrNull(), summary)
    }

    /**
     * sleepSessions and evidence are filled as side effects. Sleep is merged first because the
     * SpO2 and temperature series need the parsed sessions to find wake days. The returned map
     * keeps insertion order, keyed by zero-padded ISO day strings.
     */
    private fun buildDailyRows(accessToken: String, days: Int, sleepSessions: MutableList<SleepSession>, evidence: ApiReadEvidence = ApiReadEvidence()): MutableMap<String, DailyMetric> {
        val byDay = linkedMapOf<String, DailyMetric>()
        // With days=21 the start is today minus 20 days, giving 21 calendar days inclusive. Later
        // filters compare this string with day strings, which works because both are zero-padded
        // "yyyy-MM-dd".
        val start = LocalDate.now().minusDays(days - 1L).toString()
        // Collects the original days whose SpO2 or temperature values were moved to another wake
        // day.
        val sleepDayAdjusted = mutableSetOf<String>()
        mergeSleep(byDay, accessToken, start, sleepSessions, evidence)
        // The keys are tried in order. If none is present, firstNumber falls back to any nested
        // number.
        mergeDailySeries(byDay, accessToken, "daily-resting-heart-rate", start, evidence) { point ->
            DayValues(restingHr = roundInt(firstNumber(point, listOf("bpm", "beatsPerMinute", "value", "restingHeartRate"))))
        }
        // Both aliases are fetched in turn. For a day present in both, the later alias's non-null
        // values overwrite the earlier ones through mergeDay.
        mergeDailySeriesAliases(byDay, accessToken, listOf("heart-rate-variability", "daily-heart-rate-variability"), start, evidence) { point ->
            DayValues(avgHrv = round1(firstNumber(point, listOf("rootMeanSquareOfSuccessiveDifferencesMilliseconds", "averageHeartRateVariabilityMilliseconds", "deepSleepRootMeanSquareOfSuccessiveDifferencesMilliseconds", "value", "ms"))))
        }
        // normalizeSpo2 turns a fraction like 0.96 into 96.0.
        mergeDailySleepSignalSeriesAliases(byDay, accessToken, listOf("oxygen-saturation", "daily-oxygen-saturation"), start, sleepSessions, sleepDayAdjusted, evidence) { point ->
            DayValues(spo2Pct = normalizeSpo2(firstNumber(point, listOf("averagePercentage", "avgPercentage", "spo2Percentage", "percentage", "value", "spo2"))))
        }
        mergeDailySeries(byDay, accessToken, "daily-respiratory-rate", start, evidence) { point ->
            DayValues(respRateBpm = round1(firstNumber(point, listOf("breathsPerMinute", "variations_breathsPerMinute", "respiratoryRate", "average", "value"))))
        }
        // All six aliases are fetched. Deviations outside -10..10 become null in
        // normalizeTempDeviation, so they cannot overwrite a stored value.
        mergeDailySleepSignalSeriesAliases(byDay, accessToken, listOf("daily-sleep-temperature", "daily-sleep-temperature-derivations", "daily-skin-temperature", "daily-skin-temperature-derivations", "skin-temperature", "sleep-temperature"), start, sleepSessions, sleepDayAdjusted, evidence) { point ->
            val celsius = firstNumber(point, listOf("nightlyTemperatureCelsius", "relativeNightlyStddev30dCelsius", "relativeStddev30dCelsius", "celsiusDelta", "relativeCelsius", "temperatureCelsius"))
            DayValues(skinTempDevC = normalizeTempDeviation(celsius))
        }
        // Signals moved to their wake day must not also remain on the day they were reported for.
        val shiftTargets = sleepDayAdjusted.map { sleepSignalWakeDay(it, sleepSessions) }.toSet()
        // A source day that is itself a wake target keeps the values that moved into it. Every
        // other shifted source day has both signals cleared.
        sleepDayAdjusted.filterNot { it in shiftTargets }.forEach { day ->
            val current = byDay[day] ?: DailyMetric("google-health-fitbit", day)
            byDay[day] = current.copy(spo2Pct = null, skinTempDevC = null)
        }
        return byDay
    }

    /**
     * An alias the API rejects with 400, 403 or 404 returns no points and is only recorded in
     * evidence, so the remaining aliases still run.
     */
    private fun mergeDailySeriesAliases(byDay: MutableMap<String, DailyMetric>, accessToken: String, dataTypes: List<String>, start: String, evidence: ApiReadEvidence, mapper: (JSONObject) -> DayValues) {
        dataTypes.forEach { dataType -> mergeDailySeries(byDay, accessToken, dataType, start, evidence, mapper) }
    }

    /**
     * Points with no resolvable day, or dated before start, are skipped. A point counts as parsed
     * in evidence only when the mapper produced at least one value.
     */
    private fun mergeDailySeries(byDay: MutableMap<String, DailyMetric>, accessToken: String, dataType: String, start: String, evidence: ApiReadEvidence, mapper: (JSONObject) -> DayValues) {
        fetchDataPoints(accessToken, dataType, evidence).forEach { point ->
            val payload = payloadFor(point, dataType)
            val day = pointDay(payload) ?: return@forEach
            // Plain string comparison, which is valid because both sides are zero-padded ISO
            // dates.
            if (day < start) return@forEach
            val values = mapper(payload)
            evidence.markParsed(dataType, values.hasAnyValue())
            mergeDay(byDay, day, values)
        }
    }

    private fun mergeDailySleepSignalSeriesAliases(
        byDay: MutableMap<String, DailyMetric>,
        accessToken: String,
        dataTypes: List<String>,
        start: String,
        sleepSessions: List<SleepSession>,
        shiftedSourceDays: MutableSet<String>,
        evidence: ApiReadEvidence,
        mapper: (JSONObject) -> DayValues
    ) {
        dataTypes.forEach { dataType ->
            mergeDailySleepSignalSeries(byDay, accessToken, dataType, start, sleepSessions, shiftedSourceDays, evidence, mapper)
        }
    }

    /**
     * Same as mergeDailySeries, except that each point's day is first moved to its sleep wake day.
     */
    private fun mergeDailySleepSignalSeries(
        byDay: MutableMap<String, DailyMetric>,
        accessToken: String,
        dataType: String,
        start: String,
        sleepSessions: List<SleepSession>,
        shiftedSourceDays: MutableSet<String>,
        evidence: ApiReadEvidence,
        mapper: (JSONObject) -> DayValues
    ) {
        fetchDataPoints(accessToken, dataType, evidence).forEach { point ->
            val payload = payloadFor(point, dataType)
            val sourceDay = pointDay(payload) ?: return@forEach
            val day = sleepSignalWakeDay(sourceDay, sleepSessions)
            // The source day is recorded even if the shifted day then falls before start, so the
            // clearing step in buildDailyRows still sees it.
            if (day != sourceDay) shiftedSourceDays += sourceDay
            // The window is checked after shifting. A reading dated the day before start whose
            // wake day lies inside the window is kept.
            if (day < start) return@forEach
            val values = mapper(payload)
            evidence.markParsed(dataType, values.hasAnyValue())
            mergeDay(byDay, day, values)
        }
    }

    /**
     * Manually recorded entries are filtered out before parsing. Several sleeps on the same day
     * are summed through combineSleepValues, so a nap adds to the night's totals. A session is
     * appended only when the payload had a valid interval.
     */
    private fun mergeSleep(byDay: MutableMap<String, DailyMetric>, accessToken: String, start: String, sleepSessions: MutableList<SleepSession>, evidence: ApiReadEvidence) {
        fetchDataPoints(accessToken, "sleep", evidence)
            .filter(::isEligibleSensorSleepPoint)
            .forEach { point ->
            val payload = payloadFor(point, "sleep")
            val parsed = parseSleepPayload(payload) ?: return@forEach
            if (parsed.day.day < start) return@forEach
            // combineSleepValues returns the already-summed values, which mergeDay then writes
            // over the current row.
            mergeDay(byDay, parsed.day.day, combineSleepValues(byDay[parsed.day.day], parsed.values))
            parsed.session?.let { sleepSessions += it }
        }
    }

    /**
     * Follows nextPageToken until it is blank; the first request carries no token. A 400, 403 or
     * 404 stops paging and returns the points collected so far. Any other non-success status
     * throws.
     */
    private fun fetchDataPoints(accessToken: String, dataType: String, evidence: ApiReadEvidence): List<JSONObject> {
        val out = mutableListOf<JSONObject>()
        var pageToken = ""
        do {
            val url = "$BASE_URL/$dataType/dataPoints".toHttpUrl().newBuilder()
                .addQueryParameter("pageSize", "100000")
                .apply { if (pageToken.isNotBlank()) addQueryParameter("pageToken", pageToken) }
                .build()
            val request = Request.Builder()
                .url(url)
                .header("Authorization", "Bearer $accessToken")
                .header("Accept", "application/json")
                .get()
                .build()
            http.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // Returning here keeps points from earlier pages, and the type is recorded as
                // unavailable with its status code.
                if (response.code == 400 || response.code == 403 || response.code == 404) {
                    evidence.markUnavailable(dataType, response.code)
                    return out
                }
                if (!response.isSuccessful) {
                    // The message includes the status code, which importRecent scans for "401".
                    error("Google Health $dataType failed ${response.code}: ${body.take(220)}")
                }
                // A body that is not a JSON object throws here, and importRecent turns that into a
                // failure.
                val json = JSONObject(body)
                val points = json.optJSONArray("dataPoints") ?: JSONArray()
                // Recorded per page, so returned counts accumulate across pages. An empty page can
                // mark a type as empty even after earlier pages returned data.
                if (points.length() == 0) {
                    evidence.markEmpty(dataType)
                } else {
                    evidence.markReturned(dataType, points.length())
                }
                // Entries that are not objects are skipped.
                for (i in 0 until points.length()) points.optJSONObject(i)?.let(out::add)
                // optString yields "" when the key is absent, which ends the loop.
                pageToken = json.optString("nextPageToken").takeIf { it.isNotBlank() }.orEmpty()
            }
        } while (pageToken.isNotBlank())
        return out
    }

    /**
     * Checks wrappers named after the type before falling back to the generic "value" object and
     * finally the point itself. Example: "daily-resting-heart-rate" is looked up first as
     * "dailyRestingHeartRate", then as "daily-resting-heart-rate", then the same two names inside
     * "value".
     */
    private fun payloadFor(point: JSONObject, dataType: String): JSONObject {
        val value = point.optJSONObject("value")
        // Sleep has its own wrapper names, "sleep" and "sleepSession".
        if (dataType == "sleep") {
            return point.optJSONObject("sleep")
                ?: point.optJSONObject("sleepSession")
                ?: value?.optJSONObject("sleep")
                ?: value?.optJSONObject("sleepSession")
                ?: value
                ?: point
        }
        return point.optJSONObject(dataType.camel())
            ?: point.optJSONObject(dataType)
            ?: value?.optJSONObject(dataType.camel())
            ?: value?.optJSONObject(dataType)
            ?: value
            ?: point
    }

    /**
     * Returns the key names in JSONObject's iteration order.
     */
    internal fun payloadKeys(obj: JSONObject): List<String> {
        val keys = obj.keys()
        val values = mutableListOf<String>()
        while (keys.hasNext()) values += keys.next()
        return values
    }

    /**
     * Runs the same eligibility filter and parse as mergeSleep, but without the start-day check or
     * any merging.
     */
    internal fun parseSleepPointForTest(point: JSONObject): ParsedSleepPoint? {
        if (!isEligibleSensorSleepPoint(point)) return null
        val parsed = parseSleepPayload(payloadFor(point, "sleep")) ?: return null
        return ParsedSleepPoint(parsed.day, parsed.session)
    }

    /**
     * Uses the first non-blank recordingMethod, checking dataSource, then the point, then the
     * sleep wrappers and value. A method containing "MANUAL" in any letter case is rejected. A
     * point with no recordingMethod anywhere is eligible, because the empty string does not
     * contain "MANUAL".
     */
    internal fun isEligibleSensorSleepPoint(point: JSONObject): Boolean {
        val value = point.optJSONObject("value")
        val sources = listOf(point.optJSONObject("dataSource"), point, point.optJSONObject("sleep"), point.optJSONObject("sleepSession"), value, value?.optJSONObject("sleep"), value?.optJSONObject("sleepSession"))
        val recordingMethod = sources.firstNotNullOfOrNull { src -> src?.optString("recordingMethod")?.takeIf { it.isNotBlank() } }
        return recordingMethod?.trim()?.uppercase().orEmpty().contains("MANUAL") == false
    }

    /**
     * Returns null only when no day can be found. Otherwise it returns the day row, the same
     * values for merging, and a session when the interval is usable.
     */
    private fun parseSleepPayload(payload: JSONObject): ParsedSleepPayload? {
        val day = pointDay(payload) ?: return null
        val stages = sleepStageTotals(payload)
        val interval = sleepInterval(payload)
        val start = intervalStart(interval)
        val end = intervalEnd(interval)
        val inBedMin = intervalMinutes(interval)
        // Total sleep uses the explicit asleep summary first, then the sum of deep, REM, light and
        // restless, then time in bed. Example: deep 60, REM 90 and light 240 give 390; a
        // 450-minute interval then gives efficiency 390*100/450 = 86.7.
        val totalSleepMin = stages.asleepMin ?: listOfNotNull(stages.deepMin, stages.remMin, stages.lightMin, stages.restlessMin).sum().takeIf { it > 0.0 } ?: inBedMin
        // Efficiency is clamped to 0..100 and is null when the interval is unusable.
        val efficiency = if (inBedMin != null && inBedMin > 0.0 && totalSleepMin != null) round1((totalSleepMin * 100.0 / inBedMin).coerceIn(0.0, 100.0)) else null
        val values = DayValues(
            totalSleepMin = round1(totalSleepMin),
            efficiency = efficiency,
            deepMin = round1(stages.deepMin),
            remMin = round1(stages.remMin),
            lightMin = round1(stages.lightMin),
            disturbances = stages.awakeEvents?.let { Math.rint(it).toInt() }
        )
        // A session needs both interval ends with end after start. Its efficiency is recomputed
        // from the same interval, and stagesJSON holds the normalized stage timeline.
        val session = if (start != null && end != null && end > start) {
            val inBed = (end - start) / 60.0
            SleepSession("google-health-fitbit", start, end, totalSleepMin?.takeIf { inBed > 0.0 }?.let { round1((it * 100.0 / inBed).coerceIn(0.0, 100.0)) }, stagesJSON = stages.stagesJson)
        } else {
            null
        }
        // The day row carries only sleep fields. The other signals come from their own series.
        return ParsedSleepPayload(DailyMetric("google-health-fitbit", day, values.totalSleepMin, values.efficiency, values.deepMin, values.remMin, values.lightMin, values.disturbances), values, session)
    }

    /**
     * Lookup order: an explicit date, then the civil end date, then the civil start date, then the
     * end or start instant converted to the device's local date. End comes before start, so an
     * overnight sleep lands on its wake day.
     */
    internal fun pointDay(payload: JSONObject): String? {
        ymdFromDate(payload.optJSONObject("date"))?.let { return it }
        val interval = sleepInterval(payload)
        ymdFromDate(interval?.optJSONObject("civilEndTime")?.optJSONObject("date"))?.let { return it }
        ymdFromDate(interval?.optJSONObject("civilStartTime")?.optJSONObject("date"))?.let { return it }
        intervalEnd(interval)?.let { return Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
        intervalStart(interval)?.let { return Instant.ofEpochSecond(it).atZone(ZoneId.systemDefault()).toLocalDate().toString() }
        return null
    }

    // Moves a day to the wake day of the longest sleep session touching it.
    private fun sleepSignalWakeDay(day: String, sleepSessions: List<SleepSession>): String {
        // A day string that does not parse is returned unchanged. A session touches the day when
        // its local start date or end date equals it.
        val date = runCatching { LocalDate.parse(day) }.getOrNull() ?: return day
        val bestSleep = sleepSessions.asSequence()
            .filter { session ->
                val zone = ZoneId.systemDefault()
                Instant.ofEpochSecond(session.startTs).atZone(zone).toLocalDate() == date ||
                    Instant.ofEpochSecond(session.endTs).atZone(zone).toLocalDate() == date
            }
            .maxByOrNull { it.endTs - it.startTs }
        // Example: a session from 23:00 Monday to 07:00 Tuesday moves Monday to Tuesday. Tuesday
        // also touches that session through its end date and maps to itself. Without a touching
        // session the day is returned unchanged.
        return bestSleep?.let { Instant.ofEpochSecond(it.endTs).atZone(ZoneId.systemDefault()).toLocalDate().toString() } ?: day
    }

    /**
     * Zero-padded, so the strings sort in date order. A missing or zero year, month or day gives
     * null.
     */
    private fun ymdFromDate(date: JSONObject?): String? {
        val year = date?.optInt("year", 0) ?: 0
        val month = date?.optInt("month", 0) ?: 0
        val day = date?.optInt("day", 0) ?: 0
        return if (year > 0 && month > 0 && day > 0) "%04d-%02d-%02d".format(year, month, day) else null
    }

    /**
     * A summary breakdown, when present, supplies the minute totals, and stage intervals then only
     * build the timeline. Label checks run in the order DEEP, REM, RESTLESS, LIGHT or ASLEEP,
     * AWAKE, and the first match wins. A label matching none of them adds nothing.
     */
    private fun sleepStageTotals(payload: JSONObject): SleepTotals {
        val summary = firstObject(payload, "summary", "sleepSummary", "dailySummary")
        val stages = firstArray(payload, "stages", "stageIntervals", "sleepStages") ?: JSONArray()
        val summaryStages = firstArray(summary, "stagesSummary", "stageSummary", "stages", "stagesBreakdown") ?: JSONArray()
        var deep = 0.0
        var rem = 0.0
        var light = 0.0
        var awake = 0.0
        var restless = 0.0
        var awakeEvents = 0.0
        var sawSummaryMinutes = false
        for (i in 0 until summaryStages.length()) {
            val stage = summaryStages.optJSONObject(i) ?: continue
            val kind = stageLabel(stage)
            val minutes = stageMinutes(stage) ?: continue
            // A summary's count gives the number of awake events. An awake entry without a count
            // adds one event.
            val count = minutesValue(stage.opt("count"))
            when {
                kind.contains("DEEP") -> deep += minutes
                kind.contains("REM") -> rem += minutes
                kind.contains("RESTLESS") -> restless += minutes
                kind.contains("LIGHT") || kind.contains("ASLEEP") -> light += minutes
                kind.contains("AWAKE") -> {
                    awake += minutes
                    awakeEvents += count ?: 1.0
                }
            }
            // Set only when an entry had readable minutes, so a summary without minutes lets the
            // stage intervals supply the totals.
            sawSummaryMinutes = true
        }
        val stageIntervals = JSONArray()
        for (i in 0 until stages.length()) {
            val stage = stages.optJSONObject(i) ?: continue
            val kind = stageLabel(stage)
            val interval = sleepInterval(stage)
            // Explicit startTime or start values come first, then a nested interval.
            val start = stageTime(stage, "startTime") ?: stageTime(stage, "start") ?: intervalStart(interval)
            val end = stageTime(stage, "endTime") ?: stageTime(stage, "end") ?: intervalEnd(interval)
            // Duration comes from the stage's own times, then from its interval, then from a
            // minutes field. A stage with none of these is skipped entirely, including from the
            // timeline.
            val minutes = minutesBetween(start, end) ?: intervalMinutes(interval) ?: stageMinutes(stage) ?: continue
            val normalizedStage = when {
                kind.contains("DEEP") -> "deep"
                kind.contains("REM") -> "rem"
                kind.contains("RESTLESS") -> "restless"
                kind.contains("LIGHT") || kind.contains("ASLEEP") -> "light"
                kind.contains("AWAKE") -> "wake"
                else -> null
            }
            // Stage intervals only feed the totals when no summary breakdown was present.
            if (!sawSummaryMinutes) {
                when {
                    kind.contains("DEEP") -> deep += minutes
                    kind.contains("REM") -> rem += minutes
                    kind.contains("RESTLESS") -> restless += minutes
                    kind.contains("LIGHT") || kind.contains("ASLEEP") -> light += minutes
                    kind.contains("AWAKE") -> {
                        awake += minutes
                        awakeEvents += 1.0
                    }
                }
            }
            // Only stages with a known label and valid times go into the timeline JSON.
            if (normalizedStage != null && start != null && end != null && end > start) {
                stageIntervals.put(JSONObject().put("start", start).put("end", end).put("stage", normalizedStage))
            }
        }
        // Minute keys are tried before duration keys. The summary's asleep total, when present,
        // overrides the stage sum in parseSleepPayload.
        val awakeMinutes = summaryMinutes(summary, listOf("minutesAwake", "awakeMinutes", "wakeMinutes"), listOf("awakeDuration", "wakeDuration"))
        val asleepMinutes = summaryMinutes(summary, listOf("minutesAsleep", "asleepMinutes", "sleepMinutes", "totalSleepMinutes"), listOf("asleepDuration", "sleepDuration", "totalSleepDuration"))
        // Zero totals become null, so a stage missing from this payload never writes 0 over an
        // existing value in mergeDay.
        return SleepTotals(asleepMin = asleepMinutes, deepMin = deep.takeIf { it > 0.0 }, remMin = rem.takeIf { it > 0.0 }, lightMin = light.takeIf { it > 0.0 }, awakeMin = awakeMinutes ?: awake.takeIf { it > 0.0 }, restlessMin = restless.takeIf { it > 0.0 }, awakeEvents = awakeEvents.takeIf { it > 0.0 }, stagesJson = stageIntervals.takeIf { it.length() > 0 }?.toString())
    }

    private fun sleepInterval(payload: JSONObject): JSONObject? = firstObject(payload, "interval", "sleepInterval", "timeInterval")

    /**
     * Uses the first non-blank of "stage", "type", "sleepStage" and "name", uppercased. Returns ""
     * when none is set.
     */
    private fun stageLabel(stage: JSONObject): String = listOf("stage", "type", "sleepStage", "name").mapNotNull { stage.optString(it).takeIf { s -> s.isNotBlank() } }.firstOrNull().orEmpty().uppercase()

    private fun stageMinutes(stage: JSONObject): Double? {
        return summaryMinutes(stage, listOf("minutes", "durationMinutes", "totalMinutes"), listOf("duration", "totalDuration"))
    }

    /**
     * Minute keys are read as plain numbers. Duration keys are read as seconds, either a number or
     * a string like "5400s", and divided by 60, so "5400s" gives 90.0. Null or absent keys are
     * skipped.
     */
    private fun summaryMinutes(obj: JSONObject?, minuteKeys: List<String>, durationKeys: List<String>): Double? {
        if (obj == null) return null
        for (key in minuteKeys) {
            if (!obj.has(key) || obj.isNull(key)) continue
            minutesValue(obj.opt(key))?.let { return it }
        }
        for (key in durationKeys) {
            if (!obj.has(key) || obj.isNull(key)) continue
            durationMinutes(obj.opt(key))?.let { return it }
        }
        return null
    }

    private fun firstObject(obj: JSONObject?, vararg keys: String): JSONObject? {
        if (obj == null) return null
        for (key in keys) obj.optJSONObject(key)?.let { return it }
        return null
    }

    private fun firstArray(obj: JSONObject?, vararg keys: String): JSONArray? {
        if (obj == null) return null
        for (key in keys) obj.optJSONArray(key)?.let { return it }
        return null
    }

    /**
     * Null unless both ends resolve and end is after start.
     */
    private fun intervalMinutes(interval: JSONObject?): Double? {
        if (interval == null) return null
        val start = intervalStart(interval)
        val end = intervalEnd(interval)
        return if (start != null && end != null && end > start) (end - start) / 60.0 else null
    }

    private fun minutesBetween(start: Long?, end: Long?): Double? {
        return if (start != null && end != null && end > start) (end - start) / 60.0 else null
    }

    /**
     * The instant startTime is preferred over the civil time, which is read in the device zone.
     */
    private fun intervalStart(interval: JSONObject?): Long? {
        if (interval == null) return null
        return timeFromGoogle(interval.opt("startTime")) ?: timeFromGoogle(interval.opt("civilStartTime"))
    }

    private fun intervalEnd(interval: JSONObject?): Long? {
        if (interval == null) return null
        return timeFromGoogle(interval.opt("endTime")) ?: timeFromGoogle(interval.opt("civilEndTime"))
    }

    private fun stageTime(stage: JSONObject, key: String): Long? = timeFromGoogle(stage.opt(key))

    // Returns epoch seconds; numeric values above 10^10 are taken as milliseconds.
    private fun timeFromGoogle(raw: Any?): Long? {
        // Example: 1_700_000_000_000 exceeds 10^10 and is read as milliseconds, giving
        // 1_700_000_000 seconds. Non-numeric strings must be ISO-8601 instants with a zone that
        // Instant.parse accepts; any other string gives null.
        if (raw == null || raw == JSONObject.NULL) return null
        when (raw) {
            is Number -> {
                val raw = raw.toLong()
                return if (raw > 10_000_000_000L) raw / 1000L else raw
            }
            is String -> {
                if (raw.isBlank()) return null
                raw.toLongOrNull()?.let { return if (it > 10_000_000_000L) it / 1000L else it }
                return runCatching { Instant.parse(raw).epochSecond }.getOrNull()
            }
        }
        // Objects use physicalTime first. Otherwise they use a civil date and time in the device
        // zone, with missing time parts taken as 0.
        val obj = raw as? JSONObject ?: return null
        obj.optString("physicalTime").takeIf { it.isNotBlank() }?.let {
            return runCatching { Instant.parse(it).epochSecond }.getOrNull()
        }
        val date = obj.optJSONObject("date") ?: return null
        val year = date.optInt("year", 0)
        val month = date.optInt("month", 0)
        val day = date.optInt("day", 0)
        return if (year > 0 && month > 0 && day > 0) {
            val time = obj.optJSONObject("time")
            // Out-of-range parts such as month 13 make LocalDateTime.of throw, and the exception
            // reaches importRecent's runCatching.
            LocalDateTime.of(year, month, day, time?.optInt("hours", 0) ?: 0, time?.optInt("minutes", 0) ?: 0, time?.optInt("seconds", 0) ?: 0).atZone(ZoneId.systemDefault()).toEpochSecond()
        } else {
            null
        }
    }

    /**
     * Numbers are seconds. Strings may end in "s", as in "90s", which gives 1.5.
     */
    private fun durationMinutes(value: Any?): Double? {
        return when (value) {
            is Number -> value.toDouble() / 60.0
            is String -> value.removeSuffix("s").toDoubleOrNull()?.div(60.0)
            else -> null
        }
    }

    /**
     * NaN and infinite values are rejected, as are strings that are not numbers.
     */
    private fun minutesValue(value: Any?): Double? {
        val raw = when (value) {
            null, JSONObject.NULL -> null
            is Number -> value.toDouble()
            is String -> value.toDoubleOrNull()
            else -> null
        }?.takeIf { it.isFinite() } ?: return null
        return raw
    }

    /**
     * Values found under the listed keys come first, in list order. Only when none matches does
     * the search scan the rest.
     */
    internal fun firstNumber(value: Any?, keys: List<String>): Double? = findNumbers(value, keys).firstOrNull()

    // Prefers the listed keys of an object and falls back to every nested value.
    private fun findNumbers(value: Any?, keys: List<String>): List<Double> {
        // Example: with keys ["bpm", "value"], the object {"value": {"bpm": 58}} has no top-level
        // bpm; "value" recurses and finds bpm directly, giving [58.0]. Without any listed key the
        // search walks every key, so the result then depends on the object's key iteration order.
        if (value == null || value == JSONObject.NULL) return emptyList()
        when (value) {
            is Number -> return listOf(value.toDouble()).filter { it.isFinite() }
            is String -> return value.toDoubleOrNull()?.let(::listOf) ?: emptyList()
            is JSONArray -> return (0 until value.length()).flatMap { findNumbers(value.opt(it), keys) }
            is JSONObject -> {
                val direct = keys.flatMap { key -> if (value.has(key) && !value.isNull(key)) findNumbers(value.opt(key), keys) else emptyList() }
                if (direct.isNotEmpty()) return direct
                return value.keys().asSequence().flatMap { key -> findNumbers(value.opt(key), keys) }.toList()
            }
        }
        return emptyList()
    }

    /**
     * Non-null incoming values overwrite, and null leaves the current value. An existing
     * temperature outside -10..10 is dropped even when no new value arrives.
     */
    private fun mergeDay(byDay: MutableMap<String, DailyMetric>, day: String, values: DayValues) {
        val current = byDay[day] ?: DailyMetric("google-health-fitbit", day)
        byDay[day] = current.copy(
            totalSleepMin = values.totalSleepMin ?: current.totalSleepMin,
            efficiency = values.efficiency ?: current.efficiency,
            deepMin = values.deepMin ?: current.deepMin,
            remMin = values.remMin ?: current.remMin,
            lightMin = values.lightMin ?: current.lightMin,
            disturbances = values.disturbances ?: current.disturbances,
            restingHr = values.restingHr ?: current.restingHr,
            avgHrv = values.avgHrv ?: current.avgHrv,
            spo2Pct = values.spo2Pct ?: current.spo2Pct,
            skinTempDevC = values.skinTempDevC ?: current.skinTempDevC?.takeIf { existing -> existing.isPlausibleTempDeviation() },
            respRateBpm = values.respRateBpm ?: current.respRateBpm
        )
    }

    /**
     * Stored rows supply any field the new row leaves null, including activity fields this
     * importer never sets, so upserting does not blank them. Rows with no stored counterpart are
     * returned as they are.
     */
    private suspend fun mergeWithExisting(
        repo: WhoopRepository,
        rows: List<DailyMetric>,
        sleepSessions: List<SleepSession>
    ): List<DailyMetric> {
        if (rows.isEmpty()) return rows
        // Plain string min and max work because the day strings are zero-padded ISO dates.
        val minDay = rows.minOf { it.day }
        val maxDay = rows.maxOf { it.day }
        val existing = repo.dailyMetrics("google-health-fitbit", minDay, maxDay).associateBy { metric -> metric.day }
        val rowsByDay = rows.associateBy { it.day }
        return rows.map { row ->
            val old = existing[row.day] ?: return@map row
            // Null when the row's day does not move to another wake day.
            val wakeDay = sleepSignalWakeDay(row.day, sleepSessions).takeIf { it != row.day }
            // Stored signals are dropped when they now belong to this row's wake day.
            val shouldPreferWakeDaySignals = wakeDay != null && (rowsByDay[wakeDay]?.spo2Pct != null || rowsByDay[wakeDay]?.skinTempDevC != null)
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
                spo2Pct = row.spo2Pct ?: old.spo2Pct.takeUnless { shouldPreferWakeDaySignals },
                skinTempDevC = row.skinTempDevC ?: old.skinTempDevC?.takeIf { existingValue -> existingValue.isPlausibleTempDeviation() && !shouldPreferWakeDaySignals },
                respRateBpm = row.respRateBpm ?: old.respRateBpm,
                steps = row.steps ?: old.steps,
                activeKcalEst = row.activeKcalEst ?: old.activeKcalEst,
                activeMinutes = row.activeMinutes ?: old.activeMinutes,
                zoneMinutes = row.zoneMinutes ?: old.zoneMinutes
            )
        }
    }

    /**
     * Only SpO2 and temperature move. A wake day that already has a value keeps it. Example:
     * Monday holds SpO2 95 and a session runs 23:00 Monday to 07:00 Tuesday; Monday is cleared and
     * Tuesday gets 95 unless it already had, say, 97, in which case 95 is dropped.
     */
    private fun alignSleepSignalsToWakeDay(rowsByDay: MutableMap<String, DailyMetric>, sleepSessions: List<SleepSession>) {
        if (rowsByDay.isEmpty() || sleepSessions.isEmpty()) return
        // This iterates over a snapshot because the map is written during the loop. Wake days are
        // filled only after every start day has been cleared, so a moved value is not pushed
        // forward once more.
        val moves = mutableListOf<Pair<String, DailyMetric>>()
        rowsByDay.toList().forEach { (day, row) ->
            if (row.spo2Pct == null && row.skinTempDevC == null) return@forEach
            val wakeDay = sleepSignalWakeDay(day, sleepSessions)
            if (wakeDay == day) return@forEach
            rowsByDay[day] = row.copy(spo2Pct = null, skinTempDevC = null)
            moves += wakeDay to row
        }
        moves.forEach { (wakeDay, row) ->
            val target = rowsByDay[wakeDay] ?: DailyMetric("google-health-fitbit", wakeDay)
            rowsByDay[wakeDay] = target.copy(
                spo2Pct = target.spo2Pct ?: row.spo2Pct,
                skinTempDevC = target.skinTempDevC ?: row.skinTempDevC
            )
        }
    }

    // Rows on a wake day of an imported session were already aligned, so sessions starting there
    // are left out.
    private fun realignSessions(sessions: List<SleepSession>, references: List<SleepSession>): List<SleepSession> {
        // Example: if an imported session ends on Tuesday, every session starting on Tuesday is
        // excluded, whether imported or from the repository.
        val zone = ZoneId.systemDefault()
        val wakeDays = sessions.map { Instant.ofEpochSecond(it.endTs).atZone(zone).toLocalDate() }.toSet()
        return (sessions + references).filterNot { Instant.ofEpochSecond(it.startTs).atZone(zone).toLocalDate() in wakeDays }
    }

    // Adds a further sleep on the same day to the sleep already recorded for that day.
    private fun combineSleepValues(current: DailyMetric?, values: DayValues): DayValues {
        // The first sleep of a day is returned unchanged. Later sleeps are summed field by field;
        // a side missing a value counts as 0 unless both sides are null.
        if (current?.totalSleepMin == null) return values
        fun sum(a: Double?, b: Double?): Double? = if (a == null && b == null) null else round1((a ?: 0.0) + (b ?: 0.0))
        val total = sum(current.totalSleepMin, values.totalSleepMin)
        val currentBed = current.totalSleepMin?.let { t -> current.efficiency?.takeIf { it > 0.0 }?.let { t * 100.0 / it } }
        val newBed = values.totalSleepMin?.let { t -> values.efficiency?.takeIf { it > 0.0 }?.let { t * 100.0 / it } }
        // Time in bed is rebuilt from each part's total and efficiency. Example: 420 minutes at
        // 84% implies 500 in bed and 60 at 75% implies 80, so 480*100/580 = 82.8. If either side
        // lacks efficiency, the new efficiency, or else the current one, is kept as it is.
        val efficiency = if (total != null && currentBed != null && newBed != null) round1((total * 100.0 / (currentBed + newBed)).coerceIn(0.0, 100.0)) else values.efficiency ?: current.efficiency
        val disturbances = if (current.disturbances == null && values.disturbances == null) null else (current.disturbances ?: 0) + (values.disturbances ?: 0)
        return values.copy(
            totalSleepMin = total,
            efficiency = efficiency,
            deepMin = sum(current.deepMin, values.deepMin),
            remMin = sum(current.remMin, values.remMin),
            lightMin = sum(current.lightMin, values.lightMin),
            disturbances = disturbances
        )
    }

    internal fun alignSleepSignalsToWakeDayForTest(rowsByDay: LinkedHashMap<String, DailyMetric>, sleepSessions: List<SleepSession>) {
        alignSleepSignalsToWakeDay(rowsByDay, sleepSessions)
    }

    /**
     * The window starts two days before the lookback period at local midnight and runs until one
     * day after now.
     */
    private suspend fun referenceSleepSessions(repo: WhoopRepository, lookbackDays: Int): List<SleepSession> {
        val startDay = LocalDate.now(ZoneId.systemDefault()).minusDays(lookbackDays + 2L)
        val startTs = startDay.atStartOfDay(ZoneId.systemDefault()).toEpochSecond()
        val endTs = Instant.now().epochSecond + 86_400L
        return repo.sleepSessions("health-connect", startTs, endTs) + repo.sleepSessions("google-health-fitbit", startTs, endTs)
    }

    // Fractions up to 1.0 are converted to percent.
    internal fun normalizeSpo2(value: Double?): Double? {
        // Values up to 1.0 are read as fractions: 0.97 becomes 97.0, and exactly 1.0 becomes
        // 100.0. Larger values such as 96 stay as they are.
        return value?.let { round1(if (it <= 1.0) it * 100.0 else it) }
    }

    /**
     * Rounded to two decimals. Values outside -10..10, NaN and infinities give null.
     */
    internal fun normalizeTempDeviation(value: Double?): Double? {
        return value?.takeIf { it.isPlausibleTempDeviation() }?.round2()
    }

    private fun Double.isPlausibleTempDeviation(): Boolean {
        return isFinite() && this in -10.0..10.0
    }

    /**
     * Example: "daily-oxygen-saturation" becomes "dailyOxygenSaturation".
     */
    private fun String.camel(): String {
        val parts = split("-")
        return parts.first() + parts.drop(1).joinToString("") { part ->
            part.replaceFirstChar { it.uppercase() }
        }
    }

    /**
     * Math.rint rounds halves to even, so 2.5 gives 2 and 3.5 gives 4. round1 and round2 scale
     * before rounding the same way.
     */
    internal fun roundInt(value: Double?): Int? = value?.let { Math.rint(it).toInt() }

    internal fun round1(value: Double?): Double? = value?.let { Math.rint(it * 10.0) / 10.0 }

    private fun Double.round2(): Double = Math.rint(this * 100.0) / 100.0

    /**
     * Granted scopes are split on spaces, newlines and tabs. single throws unless the catalog
     * holds exactly one Google Health provider. A provider without OAuth settings yields no
     * missing scopes.
     */
    private fun ProviderTokenSet.missingRequiredScopes(): List<String> {
        val granted = scope?.split(' ', '\n', '\t')?.map { it.trim() }?.filter { it.isNotBlank() }?.toSet() ?: return emptyList()
        val descriptor = ProviderCatalog.providers.single { it.id == ProviderId.GOOGLE_HEALTH_FITBIT }
        return descriptor.oauth?.scopes?.filterNot { it in granted }.orEmpty()
    }

    /**
     * null means no reading. mergeDay and combineSleepValues treat it as "keep what is there".
     */
    internal data class DayValues(
        val totalSleepMin: Double? = null,
        val efficiency: Double? = null,
        val deepMin: Double? = null,
        val remMin: Double? = null,
        val lightMin: Double? = null,
        val disturbances: Int? = null,
        val restingHr: Int? = null,
        val avgHrv: Double? = null,
        val spo2Pct: Double? = null,
        val skinTempDevC: Double? = null,
        val respRateBpm: Double? = null
    ) {
        /**
         * Used only to decide whether a point counts as parsed in ApiReadEvidence.
         */
        fun hasAnyValue(): Boolean {
            return totalSleepMin != null || efficiency != null || deepMin != null || remMin != null || lightMin != null ||
                disturbances != null || restingHr != null || avgHrv != null || spo2Pct != null ||
                skinTempDevC != null || respRateBpm != null
        }
    }
    private data class SleepTotals(
        val asleepMin: Double? = null,
        val deepMin: Double? = null,
        val remMin: Double? = null,
        val lightMin: Double? = null,
        val awakeMin: Double? = null,
        val restlessMin: Double? = null,
        val awakeEvents: Double? = null,
        val stagesJson: String? = null
    )
    /**
     * day is the sleep-only row; values is the same data in the form mergeDay takes.
     */
    private data class ParsedSleepPayload(val day: DailyMetric, val values: DayValues, val session: SleepSession?)
    data class ParsedSleepPoint(val day: DailyMetric, val session: SleepSession?)
    /**
     * Holds one import's per-type outcomes: status codes for rejected types, types with empty
     * pages, point counts returned, and points that yielded values. It is filled during fetching
     * and read only when building status text.
     */
    class ApiReadEvidence {
        private val unavailable = linkedMapOf<String, Int>()
        private val empty = linkedSetOf<String>()
        private val returned = linkedMapOf<String, Int>()
        private val parsed = linkedMapOf<String, Int>()

        fun markUnavailable(dataType: String, code: Int) {
            unavailable[dataType] = code
        }

        fun markEmpty(dataType: String) {
            empty += dataType
        }

        fun markReturned(dataType: String, count: Int) {
            returned[dataType] = (returned[dataType] ?: 0) + count
        }

        fun markParsed(dataType: String, hasValue: Boolean) {
            if (!hasValue) return
            parsed[dataType] = (parsed[dataType] ?: 0) + 1
        }

        /**
         * Adds a note only for signals that produced no days at all.
         */
        fun signalNote(spo2Days: Int, tempDays: Int): String {
            val notes = buildList {
                if (spo2Days == 0) add(missingSignalNote("SpO2", listOf("oxygen-saturation", "daily-oxygen-saturation")))
                if (tempDays == 0) add(missingSignalNote("temperature", listOf("daily-sleep-temperature", "daily-sleep-temperature-derivations", "daily-skin-temperature", "daily-skin-temperature-derivations", "skin-temperature", "sleep-temperature")))
            }
            return if (notes.isEmpty()) "" else " " + notes.joinToString(" ")
        }

        fun missingSpo2Reason(): String = missingSignalNote("SpO2", listOf("oxygen-saturation", "daily-oxygen-saturation"))

        fun missingTempReason(): String = missingSignalNote("Temperature", listOf("daily-sleep-temperature", "daily-sleep-temperature-derivations", "daily-skin-temperature", "daily-skin-temperature-derivations", "skin-temperature", "sleep-temperature"))

        /**
         * Explanations are tried in priority order: a rejected type, then payloads returned but
         * none parsed, then empty pages, then nothing seen. Example: a 403 on oxygen-saturation
         * gives "SpO2 unavailable/denied (oxygen-saturation 403)." even if the other alias
         * returned rows.
         */
        private fun missingSignalNote(label: String, dataTypes: List<String>): String {
            val statuses = dataTypes.mapNotNull { type -> unavailable[type]?.let { "$type $it" } }
            // A type counts as a parse gap when it returned points but none produced a value.
            val parseGaps = dataTypes.filter { type -> (returned[type] ?: 0) > 0 && (parsed[type] ?: 0) == 0 }
                .map { type -> "$type ${returned[type] ?: 0} payload${if ((returned[type] ?: 0) == 1) "" else "s"}" }
            return when {
                statuses.isNotEmpty() -> "$label unavailable/denied (${statuses.joinToString(", ")})."
                parseGaps.isNotEmpty() -> "$label payloads returned but Alvovel parsed no values (${parseGaps.joinToString(", ")})."
                dataTypes.any { it in empty } -> "$label returned no rows."
                else -> "$label not returned by this account yet."
            }
        }
    }
}
