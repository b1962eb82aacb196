/*
 * Health signals, each with the name that missingNames reports.
 */
package app.alvovel.sync

enum class GoogleHealthSignal(val wireName: String) {
    SLEEP("sleep"),
    HRV("HRV"),
    RESTING_HR("resting HR"),
    RESPIRATION("respiration"),
    SPO2("SpO2"),
    TEMPERATURE("temperature")
}
