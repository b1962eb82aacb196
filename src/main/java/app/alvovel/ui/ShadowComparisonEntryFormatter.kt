/*
 * Formats a label and value entry as the label plus a signed one-decimal number.
 */
package app.alvovel.ui

import java.util.Locale

/**
 * Locale.US keeps a dot as the decimal mark, so ("HRV", 2.34) gives "HRV +2.3".
 */
private val ShadowComparisonEntryFormatter: (Map.Entry<String, Double>) -> CharSequence = { (label, value) ->
    "$label ${String.format(Locale.US, "%+.1f", value)}"
}
