/*
 * Pairs a start and end Long with a stage string.
 */
package app.alvovel.ui

data class PersistedSegment(val start: Long, val end: Long, val stage: String)
