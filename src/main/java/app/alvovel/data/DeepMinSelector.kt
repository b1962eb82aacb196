/*
 * File-private property reference that reads deepMin from a DailyMetric row.
 */
package app.alvovel.data

private val DEEP_MIN = DailyMetric::deepMin
