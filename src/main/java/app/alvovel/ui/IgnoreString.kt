/*
 * A no-op callback that accepts a string and ignores it.
 */
package app.alvovel.ui

internal val ignoreString: (String) -> Unit = {}
