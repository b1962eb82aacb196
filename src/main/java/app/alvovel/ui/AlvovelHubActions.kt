/*
 * Groups the callbacks a hub screen needs into one value, with one action each for closing and for
 * each destination it can open.
 */
package app.alvovel.ui

/**
 * Being a data class, equality compares the lambdas themselves.
 */
data class AlvovelHubActions(
    val close: () -> Unit,
    val source: () -> Unit,
    val coach: () -> Unit,
    val transformation: () -> Unit,
    val checkIn: () -> Unit,
    val nutrition: () -> Unit,
    val personalLab: () -> Unit,
    val performanceProfile: () -> Unit,
    val devicesData: () -> Unit,
    val account: () -> Unit,
    val settings: () -> Unit,
    val pro: () -> Unit,
    val diagnostics: () -> Unit
)
