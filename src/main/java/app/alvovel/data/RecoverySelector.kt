/*
 * File-private property reference that reads recovery from a DailyMetric row.
 */
package app.alvovel.data

private val RECOVERY = DailyMetric::recovery
