/*
 * Formats with one decimal place in US locale, rounding half up, so 72.46 gives "72.5".
 */
package app.alvovel.ui

import java.util.Locale

private val VitalDetailOneDecimalFormat: (Double) -> String =
    { value -> "%.1f".format(Locale.US, value) }
