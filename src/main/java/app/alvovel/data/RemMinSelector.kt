/*
 * File-private property reference that reads remMin from a DailyMetric row.
 */
package app.alvovel.data

private val REM_MIN = DailyMetric::remMin
