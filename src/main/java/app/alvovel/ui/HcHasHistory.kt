/*
 * Flags a daily metric having history when skin temperature deviation or SpO2 is present.
 */
package app.alvovel.ui

import app.alvovel.data.DailyMetric

private val HcHasHistory: (DailyMetric) -> Boolean = { it.skinTempDevC != null || it.spo2Pct != null }
