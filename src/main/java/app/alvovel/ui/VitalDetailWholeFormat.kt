/*
 * Formats with no decimals in US locale, rounding half up, so 2.5 gives "3".
 */
package app.alvovel.ui

import java.util.Locale

private val VitalDetailWholeFormat: (Double) -> String =
    { value -> "%.0f".format(Locale.US, value) }
