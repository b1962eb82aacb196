package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Only the English side goes through alvovelDisplayText. The French string is passed as written.
 */
internal val adjustSleepTimesTitle: @Composable () -> Unit = {
    Text(
        text = alvovelText(
            alvovelDisplayText("Adjust sleep times"),
            "Ajuster les heures de sommeil",
        ),
        style = AlvovelType.headline,
    )
}
