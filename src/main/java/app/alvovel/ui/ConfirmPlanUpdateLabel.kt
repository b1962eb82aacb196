/*
 * Shows the confirm-plan-update label in full white, passing English and French wording to
 * alvovelText.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun ConfirmPlanUpdateLabel() {
    Text(alvovelText("Confirm plan update", "Confirmer la mise à jour du plan"), color = Color.White)
}
