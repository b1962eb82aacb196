/*
 * Takes an Int and ignores it, to fill an (Int) -> Unit slot that needs no action.
 */
package app.alvovel.ui

private val PremiumDashboardIntNoOp: (Int) -> Unit = {}
