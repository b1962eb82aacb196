/*
 * File-private property reference that reads efficiency from a DailyMetric row.
 */
package app.alvovel.data

private val EFFICIENCY = DailyMetric::efficiency
