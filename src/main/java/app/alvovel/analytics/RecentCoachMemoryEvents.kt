/*
 * Returns a suspend query that passes its from and until epoch seconds and a row limit to the
 * repository, scoped to the coach-memory device.
 */
package app.alvovel.analytics

import app.alvovel.data.EventRow
import app.alvovel.data.WhoopRepository

internal fun recentCoachMemoryEvents(repository: WhoopRepository): suspend (Long, Long, Int) -> List<EventRow> =
    { from, until, limit ->
        repository.recentEvents(
            deviceId = "alvovel-coach-memory",
            fromEpochSec = from,
            toEpochSec = until,
            limit = limit,
        )
    }
