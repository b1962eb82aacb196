/*
 * A (String) -> Unit callback that ignores its argument and does nothing.
 */
package app.alvovel.ui

internal object JournalLogCardSecond : (String) -> Unit {
    override fun invoke(it: String) {}
}
