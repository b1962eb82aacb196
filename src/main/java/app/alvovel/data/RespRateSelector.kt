/*
 * File-private property reference that reads respRateBpm from a DailyMetric row.
 */
package app.alvovel.data

private val RESP_RATE = DailyMetric::respRateBpm
