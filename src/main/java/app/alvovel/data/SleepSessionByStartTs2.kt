package app.alvovel.data

/** Sessions in ascending start-time order. */
private val SLEEP_BY_START = compareBy<SleepSession> { it.startTs }
