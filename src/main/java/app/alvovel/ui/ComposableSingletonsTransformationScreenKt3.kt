package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Row content for deleting Transformation data, with the same delete icon, spacing and colour as
 * the personal memory delete row.
 */
internal object ComposableSingletonsTransformationScreenKt3 {
    /**
     * The icon's content description is null because the label names the action.
     */
    @JvmField
    val deleteDataLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, null, Modifier.size(18.dp), Color(4294937222L))
        Spacer(Modifier.width(6.dp))
        Text(
            text = alvovelText("Delete Transformation data", "Supprimer les données Transformation"),
            color = Color(4294937222L),
        )
    }
}
