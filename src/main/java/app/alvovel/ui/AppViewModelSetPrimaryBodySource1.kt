/*
 * Refreshes the live daily bundle, then tells listeners the context changed.
 */
package app.alvovel.ui

internal suspend fun AppViewModel.setPrimaryBodySource() {
    refreshLiveDailyBundle()
    notifyContextChanged()
}
