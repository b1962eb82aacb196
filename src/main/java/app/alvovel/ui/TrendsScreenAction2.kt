/*
 * Holds a no-argument callback that does nothing when it is invoked.
 */
package app.alvovel.ui

private object TrendsScreenAction2 : () -> Unit {
    override fun invoke() {
    }
}
