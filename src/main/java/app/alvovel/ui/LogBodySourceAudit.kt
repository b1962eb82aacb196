/*
 * Logs one diagnostic line comparing what the repository holds for the two provider sources and
 * for body data, along with the stored Google token state. Each read is wrapped in runCatching, so
 * a failed read shows up as zero rows instead of aborting the audit.
 */
package app.alvovel.ui

import android.util.Log

import app.alvovel.ingest.ProviderId
import app.alvovel.ingest.ProviderTokenStore

import java.time.LocalDate

internal suspend fun AppViewModel.logBodySourceAudit(reason: String) {
    // LocalDate.toString gives an ISO date like 2024-05-03, and rows count as today only if their
    // day string matches exactly.
    val today = LocalDate.now().toString()
    // Epoch seconds, so the 0-to-now range covers every stored sleep session up to this moment.
    val nowSec = System.currentTimeMillis() / 1000L
    val repo = repository
    val google = runCatching { repo.days("google-health-fitbit") }.getOrDefault(emptyList())
    val health = runCatching { repo.days("health-connect") }.getOrDefault(emptyList())
    val body = runCatching { repo.bodyDays() }.getOrDefault(emptyList())
    val googleSleep = runCatching { repo.sleepSessions("google-health-fitbit", 0L, nowSec) }.getOrDefault(emptyList())
    val healthSleep = runCatching { repo.sleepSessions("health-connect", 0L, nowSec) }.getOrDefault(emptyList())
    // find returns the first row for today or null, and that null goes on to dailySignalLabel.
    val googleToday = google.find { it.day == today }
    val healthToday = health.find { it.day == today }
    val bodyToday = body.find { it.day == today }
    // Token state is "none" when nothing is stored or the key store can't be read (as in refreshCounts);
    // an expired token counts as refreshable only if a refresh token exists.
    val tokenState = runCatching { ProviderTokenStore.read(appContext, ProviderId.GOOGLE_HEALTH_FITBIT) }.getOrNull()?.let { tokens ->
        when {
            ProviderTokenStore.isFresh(tokens) -> "fresh"
            tokens.refreshToken != null -> "expired-refreshable"
            else -> "expired-reconnect"
        }
    } ?: "none"
    // The size fields are row and session counts, not days.
    Log.i(
        "AlvovelBodyAudit",
        "reason=$reason today=$today token=$tokenState " +
            "googleRows=${google.size} googleLatest=${latestDay(google)} googleSleeps=${googleSleep.size} googleLatestSleep=${latestSleepDay(googleSleep)} googleToday=${dailySignalLabel(googleToday)} " +
            "hcRows=${health.size} hcLatest=${latestDay(health)} hcSleeps=${healthSleep.size} hcLatestSleep=${latestSleepDay(healthSleep)} hcToday=${dailySignalLabel(healthToday)} " +
            "bodyRows=${body.size} bodyLatest=${latestDay(body)} bodyToday=${dailySignalLabel(bodyToday)}"
    )
}
