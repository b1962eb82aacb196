/*
 * Composable function object that hosts the snackbars of the given SnackbarHostState and draws
 * each one as a Material3 Snackbar with white content on Palette.surfaceCard. The caller owns the
 * state and shows messages through it.
 */
package app.alvovel.ui

import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

private class SnackbarHostContent(
    private val updateSnackbarHostState: SnackbarHostState,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                SnackbarHost(hostState = updateSnackbarHostState, snackbar = { data ->
                    Snackbar(data, contentColor = Color.White, containerColor = Palette.surfaceCard)
                })
    }
}
