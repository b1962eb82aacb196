/*
 * Places a 19 dp download icon, an 8 dp gap and headline-styled update text, start to end in the
 * calling Row.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.UpdateAlvovelContent() {
    // A null content description marks the icon as decorative, so the text alone names the action.
    Icon(Icons.Filled.Download, null, Modifier.size(19.dp))
    Spacer(Modifier.size(8.dp))
    Text(alvovelText("Update Alvovel", "Mettre Alvovel à jour"), style = AlvovelType.headline)
}
