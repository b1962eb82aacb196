package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color

private class MemoryDialogStatusText(
    private val busy: Boolean
) : (RowScope, Composer, Int) -> Unit {
    override fun invoke(textButton: RowScope, composer: Composer, changed: Int) {
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    -1399545470,
                    changed,
                    -1,
                    "app.alvovel.ui.TransformationMemoryDialog.<anonymous>.<anonymous> (TransformationScreen.kt:1324)"
                )
            }
            androidx.compose.material3.Text(
                text = alvovelText(
                    if (busy) {
                        "Working..."
                    } else {
                        "Done"
                    },
                    if (busy) {
                        "Traitement..."
                    } else {
                        "Terminé"
                    },
                    composer,
                    0,
                ),
                color = Color(0xFF72EFD7)
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
