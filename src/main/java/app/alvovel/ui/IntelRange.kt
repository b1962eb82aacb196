/*
 * Lists selectable spans with day counts and short labels; only All has null days.
 */
package app.alvovel.ui

internal enum class IntelRange(val days: Int?, val label: String) {
    Week(7, "W"),
    Month(30, "M"),
    Quarter(90, "3M"),
    Half(180, "6M"),
    Year(365, "1Y"),
    All(null, "ALL"),
}
