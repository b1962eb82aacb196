/*
 * Clears the surface QA ledger kept through the given context, then empties the shared observation
 * list so composables reading it redraw with no rows.
 */
package app.alvovel.ui

import android.content.Context
import androidx.compose.runtime.MutableState

internal class ClearSurfaceLedgerAction(
    private val context: Context,
    private val publicationSurfaceObservations: MutableState<List<PublicationSurfaceObservation>>
) : () -> Unit {
    override fun invoke() {
        PublicationSurfaceQaLedger.clear(context)
        publicationSurfaceObservations.value = emptyList()
    }
}
