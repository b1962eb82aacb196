package app.alvovel.ui

/** Temperature unit preference, identified by its [raw] string. */
enum class TemperatureUnit(val raw: String) {
    CELSIUS("celsius"), FAHRENHEIT("fahrenheit");
    companion object {
        /**
         * Matches the stored string exactly, so null, an unknown value or different casing yields
         * null rather than a default unit.
         */
        fun fromRaw(raw: String?): TemperatureUnit? = entries.firstOrNull { it.raw == raw }
    }
}
