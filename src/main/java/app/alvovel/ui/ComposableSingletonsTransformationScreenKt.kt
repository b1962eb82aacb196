/*
 * Gives the Transformation screen its button contents, dialog title and loading placeholder as
 * fixed lambdas in one object, so users of them share one instance instead of building a new
 * lambda on each recomposition. Each lambda's receiver matches the slot it fills: RowScope ones go
 * into buttons, the ColumnScope placeholder into a column, and the plain one into a title slot.
 * Nothing here holds state. Labels pick English or French through alvovelText, and the colours are
 * grouped by role, with destructive rows sharing one value.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** The Transformation screen's labels and placeholders, each created once. */
internal object ComposableSingletonsTransformationScreenKt {
    /**
     * Row content for confirming a Transformation reset, in the same colour as the delete actions, set
     * apart from normal actions.
     */
    @JvmField
    val confirmResetLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText("Confirm Transformation reset", "Confirmer la réinitialisation Transformation"),
            color = Color(0xFFFF8A86),
        )
    }

    /**
     * Row content for deleting Transformation data, with the same delete icon, spacing and colour as
     * the personal memory delete row.
     *
     * The icon's content description is null because the label names the action.
     */
    @JvmField
    val deleteDataLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, null, Modifier.size(18.dp), Color(0xFFFF8A86))
        Spacer(Modifier.width(6.dp))
        Text(
            text = alvovelText("Delete Transformation data", "Supprimer les données Transformation"),
            color = Color(0xFFFF8A86),
        )
    }

    /**
     * Row content for the save action, showing only the localized label in the colour the sync row
     * also uses.
     */
    @JvmField
    val saveLabel: @Composable RowScope.() -> Unit = {
        Text(text = alvovelText("Save", "Enregistrer"), color = Color(0xFF72EFD7))
    }

    /**
     * Shared composable content for the screen that loads a saved plan: a localized overline heading
     * over three placeholder bars, built once and reused.
     */
    @JvmField
    val loadingPlaceholder: @Composable ColumnScope.() -> Unit = {
        Text(
            text = alvovelText("LOADING SAVED PLAN", "CHARGEMENT DU PLAN ENREGISTRÉ"),
            color = Color(0xFF79A9FF),
            style = AlvovelType.overline,
        )
        Spacer(Modifier.height(10.dp))
        // Placeholder bars shown while the saved plan loads
        repeat(3) { index ->
            Box(
                Modifier
                    .fillMaxWidth(if (index == 1) 0.78f else 1f)
                    .height((if (index == 0) 24 else 15).dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.White.copy(alpha = 0.08f)),
            )
            // Only the gaps between bars get a spacer, so the three bars have two 9dp gaps and
            // nothing trails the last one.
            if (index < 2) {
                // With bar heights of 24, 15 and 15dp and two 9dp gaps, the bars under the heading
                // take 24 + 9 + 15 + 9 + 15 = 72dp. Their widths are full, 78% and full.
                Spacer(Modifier.height(9.dp))
            }
        }
    }

    /**
     * Holds the localized "Personal memory" label as one reusable composable value, drawn in white.
     */
    @JvmField
    val personalMemoryTitle: @Composable () -> Unit = {
        Text(
            text = alvovelText("Personal memory", "Mémoire personnelle"),
            color = Color.White,
        )
    }

    /**
     * Row content for the sync action: an 18dp cloud icon, a 6dp gap, then the localized label, with
     * icon and text sharing one colour.
     *
     * JvmField exposes the lambda as a plain static field, so callers reuse this one instance.
     */
    @JvmField
    val syncLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.CloudSync, null, Modifier.size(18.dp), Color(0xFF72EFD7))
        Spacer(Modifier.width(6.dp))
        Text(text = alvovelText("Sync", "Synchroniser"), color = Color(0xFF72EFD7))
    }

    /**
     * Row content for the export action, laid out like the sync row but with a download icon and the
     * colour used by the loading heading.
     *
     * The icon has no content description because the label beside it already names the action.
     */
    @JvmField
    val exportLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.FileDownload, null, Modifier.size(18.dp), Color(0xFF79A9FF))
        Spacer(Modifier.width(6.dp))
        Text(text = alvovelText("Export", "Exporter"), color = Color(0xFF79A9FF))
    }

    /**
     * Row content for the confirmation step of permanent deletion, drawn in the same colour as the
     * delete actions.
     */
    @JvmField
    val confirmDeletionLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText("Confirm permanent deletion", "Confirmer la suppression définitive"),
            color = Color(0xFFFF8A86),
        )
    }

    /**
     * Row content for deleting personal memory: a delete icon, a 6dp gap and the label, all in the
     * delete actions' colour.
     *
     * The icon has no content description because the text beside it carries the meaning.
     */
    @JvmField
    val deleteMemoryLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, null, Modifier.size(18.dp), Color(0xFFFF8A86))
        Spacer(Modifier.width(6.dp))
        Text(
            text = alvovelText("Delete personal memory", "Supprimer la mémoire personnelle"),
            color = Color(0xFFFF8A86),
        )
    }
}
