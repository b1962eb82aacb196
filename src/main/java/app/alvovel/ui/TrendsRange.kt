package app.alvovel.ui

/**
 * The trailing range the Trends surfaces share. [days] is the trailing window length in days (null = all
 * history); [label] is the short label, [longName] the spelled-out name, [subtitle] a context line.
 */
enum class TrendsRange(val days: Int?, val label: String, val longName: String) {
    /**
     * Entries run narrowest to widest; widening relies on this order.
     */
    Week(7, "W", "week"),
    Month(30, "M", "month"),
    Quarter(90, "3M", "3 months"),
    Half(180, "6M", "6 months"),
    Year(365, "1Y", "year"),
    All(null, "ALL", "all history"),
    ;

    /**
     * All has no day count and falls back to "All history".
     */
    val subtitle: String get() = days?.let { "Trailing $it days" } ?: "All history"

    /** This range followed by every wider one. */
    val widening: List<TrendsRange> get() = entries.dropWhile { it != this }
}
