/*
 * Composable slot content that shows a status label in English or French. It picks a working or a
 * done message from the busy flag, which is fixed when the instance is built.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

internal class MemoryDialogStatusText(
    private val busy: Boolean
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(textButton: RowScope) {
        // alvovelText receives the English string first and the French one second. Both depend on
        // the same busy flag, so the two languages always agree.
        Text(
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
            ),
            color = Color(0xFF72EFD7)
        )
    }
}
