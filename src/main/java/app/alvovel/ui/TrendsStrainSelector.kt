package app.alvovel.ui

import app.alvovel.data.DailyMetric

private object TrendsStrainSelector : (DailyMetric) -> Double? {
    /**
     * Returns null when a day has no strain, letting charts skip it.
     */
    override fun invoke(metric: DailyMetric) = metric.strain
}
