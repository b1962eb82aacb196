package app.alvovel.ui

import app.alvovel.data.DailyMetric

// Efficiency in percent; values stored as a fraction (<= 1.0) are scaled up.
fun sleepModelEfficiency(d: DailyMetric): Double? =
    d.efficiency?.let { if (it <= 1.0) it * 100.0 else it }
