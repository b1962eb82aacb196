/*
 * Zero-argument action that calls onSelect with the sport string it was built with.
 */
package app.alvovel.ui

internal class SportSelectAction(private val onSelect: (String) -> Unit, private val sport: String) : Function0<Unit> {
    override fun invoke() {
        onSelect(sport)
    }
}
