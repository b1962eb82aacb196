/*
 * Returns a suspend action that deletes the events stored under the coach-memory device id.
 */
package app.alvovel.analytics

import app.alvovel.data.WhoopRepository

internal fun deleteCoachMemoryEvents(repository: WhoopRepository): suspend () -> Unit =
    { repository.deleteEvents("alvovel-coach-memory") }
