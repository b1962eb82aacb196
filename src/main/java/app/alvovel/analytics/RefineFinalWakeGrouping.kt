/*
 * Groups integers by bits 4 to 7 alone, so 0x37 and 0x3A share key 0x30, and 0x137 also keys to
 * 0x30.
 */
package app.alvovel.analytics

private class RefineFinalWakeGrouping(
    private val source: Iterable<Int>
) : Grouping<Int, Int> {
    override fun keyOf(element: Int): Int = element and 0xF0

    override fun sourceIterator(): Iterator<Int> = source.iterator()
}
