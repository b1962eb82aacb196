/*
 * Pairs a short trajectory text with a longer detail text.
 */
package app.alvovel.ui

data class SignalTrajectory(val short: String, val detail: String)
