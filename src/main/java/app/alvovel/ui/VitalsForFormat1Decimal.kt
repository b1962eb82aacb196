/*
 * Formats to one decimal under Locale.US, so 14.26 prints "14.3".
 */
package app.alvovel.ui

import java.util.Locale

internal object VitalsForFormat1Decimal : (Double) -> String {
    override fun invoke(d: Double): String {
        return String.format(Locale.US, "%.1f", d)
    }
}
