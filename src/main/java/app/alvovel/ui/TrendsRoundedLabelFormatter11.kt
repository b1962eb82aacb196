/*
 * Labels a value with its rounded integer, e.g. 7.4 gives "7".
 */
package app.alvovel.ui

import kotlin.math.roundToInt

internal object TrendsRoundedLabelFormatter11 : (Double) -> String {
    override fun invoke(value: Double) = value.roundToInt().toString()
}
