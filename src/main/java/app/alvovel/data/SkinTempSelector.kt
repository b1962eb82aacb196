/*
 * File-private property reference that reads skinTempDevC from a DailyMetric row.
 */
package app.alvovel.data

private val SKIN_TEMP = DailyMetric::skinTempDevC
