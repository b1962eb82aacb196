/*
 * Accepts only strictly positive values; zero, negatives and NaN fail.
 */
package app.alvovel.ingest

internal fun positiveBpm(v: Double) = v > 0.0
