/*
 * Turns a numeric value into label text through formatLoadScoreFromEffort.
 */
package app.alvovel.ui

internal object TrendsLoadScoreLabelFormatter : (Double) -> String {
    override fun invoke(value: Double) = formatLoadScoreFromEffort(value)
}
