/*
 * Computes today's epoch-second window in the device zone, asks the lifestyle event store for
 * every event in it, and keeps only caffeine entries before writing them to the holder.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState
import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventStore
import app.alvovel.data.LifestyleEventType
import java.time.LocalDate
import java.time.ZoneId

/** Puts today's caffeine captures (local calendar day), newest first, into [recent]. */
internal suspend fun reloadCaffeineCaptures(vm: AppViewModel, recent: MutableState<List<LifestyleEvent>>) {
    val zone = ZoneId.systemDefault()
    val today = LocalDate.now(zone)
    val start = today.atStartOfDay(zone).toEpochSecond()
    // The end is taken from the next day's start rather than start plus 86,400, so the window
    // stays right on 23- or 25-hour daylight-saving days.
    val end = today.plusDays(1).atStartOfDay(zone).toEpochSecond() - 1
    recent.value = LifestyleEventStore(vm.repo).events(start, end)
        .filter { it.type == LifestyleEventType.CAFFEINE }
        .sortedByDescending { it.occurredAtEpochSec }
}
