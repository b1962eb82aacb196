/*
 * Turns a publication surface into its name in lowercase, for use as a join transform.
 */
package app.alvovel.ui

internal object SurfaceNameLabel : (PublicationSurface) -> CharSequence {
    override fun invoke(it: PublicationSurface) = it.name.lowercase()
}
