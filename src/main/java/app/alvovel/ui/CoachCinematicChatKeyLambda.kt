package app.alvovel.ui

/** Maps a list index to the key of the item at that index. */
internal class CoachCinematicChatKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Throws if i is outside the bounds of items.
     */
    override fun invoke(i: Int): Any? = key(items[i])
}
