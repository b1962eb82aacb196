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
 * Row content for deleting personal memory: a delete icon, a 6dp gap and the label, all in the
 * delete actions' colour.
 */
internal object ComposableSingletonsTransformationScreenKt20 {
    /**
     * The icon has no content description because the text beside it carries the meaning.
     */
    @JvmField
    val deleteMemoryLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.Delete, null, Modifier.size(18.dp), Color(4294937222L))
        Spacer(Modifier.width(6.dp))
        Text(
            text = alvovelText("Delete personal memory", "Supprimer la mémoire personnelle"),
            color = Color(4294937222L),
        )
    }
}
