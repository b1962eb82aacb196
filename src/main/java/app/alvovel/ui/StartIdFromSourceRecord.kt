/*
 * Extracts a numeric id from an event's source record id.
 */
package app.alvovel.ui

import app.alvovel.data.LifestyleEvent

private val StartIdFromSourceRecord = { event: LifestyleEvent ->
    event.sourceRecordId?.substringAfterLast(':')?.toLongOrNull()
}
