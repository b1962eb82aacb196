/*
 * Pairs two boolean flags as one immutable value with value equality.
 */
package app.alvovel.ui

data class DailyModelBootstrapDecision(
    val publishCachedSnapshot: Boolean,
    val holdIncompleteUntilFirstRefresh: Boolean,
)
