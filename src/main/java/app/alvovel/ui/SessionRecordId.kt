/*
 * Uses an event's source record id as its key, falling back to its own id when that is null.
 */
package app.alvovel.ui

import app.alvovel.data.LifestyleEvent

private val sessionRecordId: (LifestyleEvent) -> String = { item -> item.sourceRecordId ?: item.id }
