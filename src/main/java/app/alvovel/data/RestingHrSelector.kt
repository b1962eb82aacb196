/*
 * File-private property reference that reads restingHr from a DailyMetric row.
 */
package app.alvovel.data

private val RESTING_HR = DailyMetric::restingHr
