/*
 * Formats with no decimals under Locale.US, so 71.5 prints "72".
 */
package app.alvovel.ui

import java.util.Locale

internal object VitalsForFormat0Decimal : (Double) -> String {
    override fun invoke(d: Double): String {
        return String.format(Locale.US, "%.0f", d)
    }
}
