package app.alvovel.data

/** Apple rows in ascending day order. */
private val APPLE_BY_DAY = compareBy<AppleDaily> { it.day }
