/*
 * Shows a footnote and a button that turns on the onboarding preview by setting the shared flag it
 * receives to true.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class OnboardingPreviewCard(
    private val showOnboardingPreview: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(scope: ColumnScope) {
        Text(
            "Internal-only preview. It never changes onboarding completion, " +
                "profile values, permissions, or connected sources.",
            color = Palette.textSecondary,
            style = AlvovelType.footnote,
        )
        // remember keeps one toggle instance across recompositions, so the button gets a stable
        // click handler instead of a new object each time.
        Button(onClick = remember { OnboardingPreviewToggle(showOnboardingPreview) }) {
            Text("Preview onboarding")
        }
    }
}
