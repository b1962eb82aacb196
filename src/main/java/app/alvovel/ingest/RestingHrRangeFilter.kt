package app.alvovel.ingest

/** Accepted reading range (inclusive). */
private val RESTING_RHR_HC_RANGE = 50.0..100.0
