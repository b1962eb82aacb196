package app.alvovel.data

/**
 * @property ts    Sample timestamp (ms epoch).
 * @property soc   State of charge 0–100, or null when batt sample
 *                 hasn't carried it yet.
 * @property mv    Battery voltage in millivolts, or null.
 * @property charging True if the device reported charging at sample
 *                 time, or null when the sample has no state flag.
 */
data class BatteryRow(val ts: Long, val soc: Double?, val mv: Int?, val charging: Boolean? = null)
