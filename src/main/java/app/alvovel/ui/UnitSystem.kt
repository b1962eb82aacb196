/*
 * Maps stored strings to unit systems, and picks Fahrenheit for imperial and Celsius otherwise.
 */
package app.alvovel.ui

enum class UnitSystem(val raw: String) {
    METRIC("metric"),
    IMPERIAL("imperial");

    val temperatureMatching: TemperatureUnit
        get() = if (this == IMPERIAL) TemperatureUnit.FAHRENHEIT else TemperatureUnit.CELSIUS

    companion object {
        /**
         * Null or unmatched strings fall back to METRIC.
         */
        fun fromRaw(raw: String?): UnitSystem =
            entries.firstOrNull { it.raw == raw } ?: METRIC
    }
}
