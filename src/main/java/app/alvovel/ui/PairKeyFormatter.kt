/*
 * Joins a string pair into one key with a double colon, so (a, b) gives a::b.
 */
package app.alvovel.ui

private val pairKeyFormatter: (Pair<String, String>) -> CharSequence = { (a, b) -> "$a::$b" }
