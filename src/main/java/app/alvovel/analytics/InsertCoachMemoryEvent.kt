/*
 * Returns a suspend action that stores one event by wrapping it in a single-entry batch under the
 * coach-memory device id.
 */
package app.alvovel.analytics

import app.alvovel.data.EventEntry
import app.alvovel.data.StreamBatch
import app.alvovel.data.WhoopRepository

internal fun insertCoachMemoryEvent(repository: WhoopRepository): suspend (EventEntry) -> Unit =
    { entry ->
        repository.insert(
            StreamBatch(
                events = listOf(entry),
            ),
            deviceId = "alvovel-coach-memory",
        )
    }
