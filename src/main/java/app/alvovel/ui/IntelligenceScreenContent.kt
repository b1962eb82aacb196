/*
 * Wraps IntelligenceScreen as a composable lambda so it can be passed as gated content.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

class IntelligenceScreenContent(private val viewModel: AppViewModel) : @Composable () -> Unit {
    @Composable override fun invoke() { IntelligenceScreen(viewModel) }
}
