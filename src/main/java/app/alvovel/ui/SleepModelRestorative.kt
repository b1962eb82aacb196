package app.alvovel.ui

import app.alvovel.data.DailyMetric

// Share of deep + REM sleep in total sleep, in percent.
fun sleepModelRestorative(d: DailyMetric): Double? {
    val deep = d.deepMin
    val rem = d.remMin
    val total = d.totalSleepMin
    // Null on any missing part or zero total; e.g. 60+90 of 300 gives 50.
    return if (deep != null && rem != null && total != null && total > 0.0) {
        (deep + rem) / total * 100.0
    } else null
}
