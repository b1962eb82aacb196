/*
 * Supplies the text of the shadow review button. It reads the same visibility state that the
 * toggle action flips, together with the snapshot's row count.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ShadowReviewToggleLabel(
    private val snapshot: AlvovelDiagnosticSnapshot,
    private val showShadowReviewRows: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
        // Because the state is read here, the label recomposes after each toggle; with three rows
        // hidden it reads "Review 3 Material Changes".
        Text(
            if (showShadowReviewRows.value) "Hide Material Changes"
            else "Review ${snapshot.shadowReviewRows.size} Material Changes",
        )
    }
}
