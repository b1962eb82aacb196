/*
 * File-private property reference that reads steps from a DailyMetric row.
 */
package app.alvovel.data

private val STEPS = DailyMetric::steps
