package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import app.alvovel.analytics.TransformationDomain

private class PlanRevisionButtonLabel(
    private val preview: TransformationDomain.PlanRevisionResult
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(textButton: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -813639463,
                    changed,
                    -1,
                    "app.alvovel.ui.TransformationPlanRevisionDialog.<anonymous>.<anonymous> (TransformationScreen.kt:1926)"
                )
            }
            androidx.compose.material3.Text(
                text = alvovelText(
                    "Create new version",
                    "Créer une nouvelle version",
                    composer,
                    54,
                ),
                color = if (preview.revisedPlan != null) {
                    Color(0xFF72EFD7)
                } else {
                    Color.White.copy(alpha = 0.28f)
                }
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
