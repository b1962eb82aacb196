/*
 * A no-argument callback that does nothing when invoked.
 */
package app.alvovel.ui

private val VitalDetailEmptyAction: () -> Unit = {}
