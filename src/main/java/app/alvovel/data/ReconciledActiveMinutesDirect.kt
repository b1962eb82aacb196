/*
 * File-private property reference that reads activeMinutes from a DailyMetric row.
 */
package app.alvovel.data

private val ACTIVE = DailyMetric::activeMinutes
