/*
 * Uses each string as its own key, so Grouping operations such as eachCount tally how often each
 * distinct string occurs.
 */
package app.alvovel.analytics

class ConfirmedSportPriorsGrouping(private val source: Iterable<String>) : Grouping<String, String> {
    override fun sourceIterator(): Iterator<String> = source.iterator()
    override fun keyOf(element: String): String = element
}
