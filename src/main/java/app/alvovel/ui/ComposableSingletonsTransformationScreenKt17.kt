package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CloudSync
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Row content for the sync action: an 18dp cloud icon, a 6dp gap, then the localized label, with
 * icon and text sharing one colour.
 */
internal object ComposableSingletonsTransformationScreenKt17 {
    /**
     * JvmField exposes the lambda as a plain static field, so callers reuse this one instance.
     */
    @JvmField
    val syncLabel: @Composable RowScope.() -> Unit = {
        Icon(Icons.Filled.CloudSync, null, Modifier.size(18.dp), Color(4285722583L))
        Spacer(Modifier.width(6.dp))
        Text(text = alvovelText("Sync", "Synchroniser"), color = Color(4285722583L))
    }
}
