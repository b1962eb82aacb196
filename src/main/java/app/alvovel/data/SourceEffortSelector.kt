/*
 * File-private property reference that reads strain from a DailyMetric row.
 */
package app.alvovel.data

private val SOURCE_EFFORT = DailyMetric::strain
