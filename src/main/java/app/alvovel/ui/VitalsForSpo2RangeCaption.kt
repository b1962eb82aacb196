/*
 * Formats without decimals under Locale.US, so 96.5 prints "97".
 */
package app.alvovel.ui

import java.util.Locale

internal object VitalsForSpo2RangeCaption : (Double) -> String {
    override fun invoke(d: Double): String {
        return String.format(Locale.US, "%.0f", d)
    }
}
