/*
 * Builds the quick capture sheet from the app root's shared state. It passes the chosen initial
 * mode, and wires three callbacks from the sheet flags and the navigator.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController

internal class AppRootQuickCaptureSheet(
    private val viewModel: AppViewModel,
    private val quickInitialModeDelegate: MutableState<QuickCaptureMode>,
    private val showQuickSheetDelegate: MutableState<Boolean>,
    private val showStartWorkoutSheetDelegate: MutableState<Boolean>,
    private val nav: NavHostController,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        // The dismiss and trends callbacks are remembered with no keys, so each is created once
        // and keeps its first delegates; the recording callback is rebuilt on every recomposition.
        QuickCaptureSheet(
            vm = viewModel,
            initialMode = quickInitialModeDelegate.value,
            onDismiss = remember { HideQuickSheetShowStartWorkout(showQuickSheetDelegate, showStartWorkoutSheetDelegate) },
            onOpenRecording = HideQuickSheetNavigateNutrition(nav, showQuickSheetDelegate),
            onNavigateToTrendsMoreTab = remember { HideQuickSheet(showQuickSheetDelegate) },
        )
    }
}
