package app.alvovel.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Shown in place of the stage chart when a night has no stage data.
 */
internal val noStageDataText: @Composable () -> Unit = {
    Text(
        text = alvovelDisplayText("No stage data recorded for this night."),
        color = Palette.textTertiary,
        style = AlvovelType.subhead,
    )
}
