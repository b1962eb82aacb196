/*
 * Zero-argument callback that does nothing when invoked.
 */
package app.alvovel.ui

private val PremiumDashboardNoOp4: () -> Unit = {}
