/*
 * Uppercases the first character of a string and leaves the rest unchanged; an empty string stays
 * empty.
 */
package app.alvovel.ingest

internal object CamelPartCapitalizer : (String) -> CharSequence {
    override fun invoke(it: String) = it.replaceFirstChar { char -> char.uppercase() }
}
