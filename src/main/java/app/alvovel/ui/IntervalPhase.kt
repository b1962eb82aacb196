/*
 * Lists the three interval phases, each paired with an uppercase label string.
 */
package app.alvovel.ui

internal enum class IntervalPhase(val label: String) { Work("WORK"), Rest("REST"), Done("DONE") }
