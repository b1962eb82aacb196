/*
 * Pairs a drawer section header with the destinations listed under it.
 */
package app.alvovel.ui

private data class DrawerGroup(
    val header: String,
    val items: List<Destination>,
)
