package app.alvovel.ingest

/** Accepted reading range (inclusive). */
internal val RESTING_RHR_HC_RANGE = 50.0..100.0
