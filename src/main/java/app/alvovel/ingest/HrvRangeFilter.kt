package app.alvovel.ingest

/** Plausible reading range (inclusive). */
internal val HRV_RANGE_MS = 25.0..240.0
