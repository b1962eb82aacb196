package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Row content for the export action, laid out like the sync row but with a download icon and the
 * colour used by the loading heading.
 */
internal object ComposableSingletonsTransformationScreenKt18 {
    /**
     * The icon has no content description because the label beside it already names the action.
     */
    @JvmField
    val exportLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.FileDownload, null, Modifier.size(18.dp), Color(4286163455L))
        Spacer(Modifier.width(6.dp))
        Text(text = alvovelText("Export", "Exporter"), color = Color(4286163455L))
    }
}
