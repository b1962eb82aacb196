/*
 * File-private property reference that reads avgHrv from a DailyMetric row.
 */
package app.alvovel.data

private val HRV = DailyMetric::avgHrv
