/*
 * Baseline tracking states, each paired with a lowercase raw string.
 */
package app.alvovel.analytics

enum class BaselineStatus(val raw: String) {
    CALIBRATING("calibrating"),
    PROVISIONAL("provisional"),
    TRUSTED("trusted"),
    STALE("stale"),
}
