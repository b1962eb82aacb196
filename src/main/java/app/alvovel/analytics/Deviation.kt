/*
 * Immutable record of three numeric deviation measures plus a normal-range flag.
 */
package app.alvovel.analytics

data class Deviation(val z: Double, val delta: Double, val ratio: Double, val inNormalRange: Boolean)
