/*
 * Returns a bundle's sleep score only when it is finite and within 0 to 100, and null otherwise;
 * for example, 104.0 or NaN gives null.
 */
package app.alvovel.ui

import app.alvovel.analytics.DailyBodyBundle

private val VisibleSleepScore: (DailyBodyBundle) -> Double? = { bundle ->
  bundle.sleepScore?.takeIf { it.isFinite() && it in 0.0..100.0 }
}
