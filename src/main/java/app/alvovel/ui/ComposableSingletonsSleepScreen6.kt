package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Confirmation title shown before a sleep session is deleted.
 */
internal val deleteSleepSessionTitle: @Composable () -> Unit = {
    Text(
        text = alvovelText(
            alvovelDisplayText("Delete this sleep session?"),
            "Supprimer cette session de sommeil?",
        ),
        style = AlvovelType.headline,
    )
}
