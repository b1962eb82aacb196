/*
 * File-private property reference that reads disturbances from a DailyMetric row.
 */
package app.alvovel.data

private val DISTURBANCES = DailyMetric::disturbances
