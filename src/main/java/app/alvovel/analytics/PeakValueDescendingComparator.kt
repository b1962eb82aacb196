/*
 * Orders indices by their values in x, largest first, so null-valued indices sort last.
 */
package app.alvovel.analytics

private class PeakValueDescendingComparator(
    private val x: List<Double?>
) : Comparator<Int> {
    override fun compare(a: Int, b: Int): Int = compareValues(x[b], x[a])
}
