/*
 * Shows the add-body-measurement label in plain white, passing English and French wording to
 * alvovelText.
 */
package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun AddBodyMeasurementLabel() {
    Text(alvovelText("Add body measurement", "Ajouter une mesure corporelle"), color = Color.White)
}
