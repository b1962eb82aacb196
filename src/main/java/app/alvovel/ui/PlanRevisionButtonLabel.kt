/*
 * Label for the create-new-version button, with the same text in English and French. Its colour
 * shows whether the revision preview produced a revised plan.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.alvovel.analytics.TransformationDomain

internal class PlanRevisionButtonLabel(
    private val preview: TransformationDomain.PlanRevisionResult
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(textButton: RowScope) {
        Text(
            text = alvovelText(
                "Create new version",
                "Créer une nouvelle version",
            ),
            color = if (preview.revisedPlan != null) {
                // A non-null revised plan gets the accent colour.
                Color(0xFF72EFD7)
            } else {
                // With no revised plan the label is white at 28% opacity, so it looks dimmed.
                Color.White.copy(alpha = 0.28f)
            }
        )
    }
}
