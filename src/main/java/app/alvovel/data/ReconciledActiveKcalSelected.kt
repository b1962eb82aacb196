/*
 * File-private property reference that reads activeKcalEst from a DailyMetric row.
 */
package app.alvovel.data

private val KCAL = DailyMetric::activeKcalEst
