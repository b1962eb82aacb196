/*
 * Draws the delete button text: isBusy on busy picks one of two strings, and alvovelDisplayText
 * transforms it before Text draws it.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun RowScope.DeleteButtonLabel(busy: MutableState<Boolean>) {
    Text(
        alvovelDisplayText(
            if (isBusy(busy)) {
                "Deleting..."
            } else {
                "Delete permanently"
            }
        )
    )
}
