/*
 * True when an event's completedSets attribute parses to a positive integer; a missing or
 * unparsable value counts as zero.
 */
package app.alvovel.ui

import app.alvovel.data.LifestyleEvent

private val hasCompletedSets: (LifestyleEvent) -> Boolean = {
    (it.attributes["completedSets"]?.toIntOrNull() ?: 0) > 0
}
