package app.alvovel.data

/** Daily rows in ascending day order. */
private val DAILY_BY_DAY = compareBy<DailyMetric> { it.day }
