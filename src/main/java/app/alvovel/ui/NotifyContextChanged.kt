package app.alvovel.ui

/** Re-pull the live current-day bundle after the context has changed. */
internal suspend fun AppViewModel.notifyContextChanged() {
    // Suspends until the live bundle refresh returns.
    refreshLiveDailyBundle()
}
