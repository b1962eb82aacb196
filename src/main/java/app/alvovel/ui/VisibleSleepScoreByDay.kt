/*
 * Pairs a bundle's day with its sleep score when the score is finite and within 0 to 100, and
 * gives null otherwise; for example, 72.5 gives (day, 72.5) and 130.0 gives null.
 */
package app.alvovel.ui

import app.alvovel.analytics.DailyBodyBundle

internal val VisibleSleepScoreByDay: (DailyBodyBundle) -> Pair<String, Double>? = { bundle ->
  bundle.sleepScore?.takeIf { it.isFinite() && it in 0.0..100.0 }?.let { bundle.day to it }
}
