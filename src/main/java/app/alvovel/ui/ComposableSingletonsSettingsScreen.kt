package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Each label is passed twice, once as English and once as French, and alvovelText picks which one to
 * show.
 */
internal val removeManualOverrideLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = alvovelText(alvovelDisplayText("Remove manual override"), "Retirer le réglage manuel"),
            style = AlvovelType.footnote,
            color = Palette.accent,
        )
    }

internal val backupExportLabel: @Composable RowScope.() -> Unit =
    {
        Text(text = alvovelText(alvovelDisplayText("Export…"), "Exporter…"), style = AlvovelType.captionNumber)
    }

internal val backupImportLabel: @Composable RowScope.() -> Unit =
    {
        Text(text = alvovelText(alvovelDisplayText("Import…"), "Importer…"), style = AlvovelType.captionNumber)
    }

internal val eraseDataLabel: @Composable RowScope.() -> Unit =
    {
        Text(
            text = alvovelText("Erase data on this phone", "Effacer les données de ce téléphone"),
            style = AlvovelType.captionNumber,
        )
    }

/**
 * Only this label skips alvovelText, so it shows the alvovelDisplayText result whatever language is
 * chosen.
 */
internal val downloadLabel: @Composable RowScope.() -> Unit =
    {
        Text(text = alvovelDisplayText("Download"), style = AlvovelType.captionNumber)
    }
