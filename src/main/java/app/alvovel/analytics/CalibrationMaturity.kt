/*
 * Baseline maturity levels, chosen by the engine's ordered threshold checks on each epoch.
 */
package app.alvovel.analytics

enum class CalibrationMaturity { CONNECTING, FORMING, USABLE, PERSONAL, MATURE, RECALIBRATING }
