/*
 * Formats one decimal under Locale.US: 15.04 prints "15.0", never "15,0".
 */
package app.alvovel.ui

import java.util.Locale

internal object VitalsForRespRangeCaption : (Double) -> String {
    override fun invoke(d: Double): String {
        return String.format(Locale.US, "%.1f", d)
    }
}
