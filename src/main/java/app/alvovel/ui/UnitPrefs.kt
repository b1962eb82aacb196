package app.alvovel.ui

import android.content.Context

object UnitPrefs {
    /**
     * Unknown or absent stored values resolve to METRIC through UnitSystem.fromRaw.
     */
    fun system(context: Context): UnitSystem =
        UnitSystem.fromRaw(AlvovelPrefs.of(context).getString("units.system", null))

    // Default follows the unit system's matching temperature unit.
    fun temperature(context: Context): TemperatureUnit {
        // A missing or unrecognised stored value falls back to the unit system's matching
        // temperature.
        val raw = AlvovelPrefs.of(context).getString("units.temperature", null)
        return TemperatureUnit.fromRaw(raw) ?: system(context).temperatureMatching
    }

    // The given temperature override, or the matching default for the
    // given system when none is set.
    fun resolveTemperature(system: UnitSystem, override: String?): TemperatureUnit =
        TemperatureUnit.fromRaw(override) ?: system.temperatureMatching

    // Always returns HUNDRED, forcing the 0-100 Effort scale.
    @Suppress("UNUSED_PARAMETER")
    fun effortScale(context: Context): EffortScale = EffortScale.HUNDRED
}
