/*
 * Takes a string and ignores it, so calling it has no effect.
 */
package app.alvovel.ui

private val VitalSignsEmptyHandler: (String) -> Unit = {}
