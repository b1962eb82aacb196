/*
 * Wraps LabsScreen as a composable lambda so it can be used as gated content.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

class LabsScreenContent(private val viewModel: AppViewModel) : @Composable () -> Unit {
    @Composable override fun invoke() { LabsScreen(viewModel) }
}
