/*
 * File-private property reference that reads spo2Pct from a DailyMetric row.
 */
package app.alvovel.data

private val SPO2 = DailyMetric::spo2Pct
