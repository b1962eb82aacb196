/*
 * Plain value of name and muscle; equality compares both fields.
 */
package app.alvovel.ui

internal data class Exercise(val name: String, val muscle: String)
