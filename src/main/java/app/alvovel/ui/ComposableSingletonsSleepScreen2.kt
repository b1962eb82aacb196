package app.alvovel.ui

import androidx.compose.runtime.Composable

/**
 * An empty slot body that draws nothing. It is kept so callers can pass a composable where one is
 * required.
 */
internal val emptySleepContent: @Composable () -> Unit = {
    // Intentionally renders nothing.
}
