/*
 * Reads the recovery value of a daily metric, which is null when the metric has none.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

private val RecoveryBaseline: (DailyMetric) -> Double? = { it.recovery }
