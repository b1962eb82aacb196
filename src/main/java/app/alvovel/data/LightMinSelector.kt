/*
 * File-private property reference that reads lightMin from a DailyMetric row.
 */
package app.alvovel.data

private val LIGHT_MIN = DailyMetric::lightMin
