/*
 * File-private property reference that reads totalSleepMin from a DailyMetric row.
 */
package app.alvovel.data

private val TOTAL_SLEEP_MIN = DailyMetric::totalSleepMin
