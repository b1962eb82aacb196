package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

/**
 * Each lambda is held in a val, so one instance is built once and shared by every call site. The
 * bilingual pair is chosen by alvovelText, English first and French second.
 */
internal object ComposableSingletonsSettingsScreen {
    /**
     * The arrow glyph is the same in both languages. It is still routed through alvovelText so it
     * takes the same path as the other labels.
     */
    val shareIcon: @Composable RowScope.() -> Unit = {
        ShareIcon(
            text = alvovelText("↗", "↗"),
            size = 16.dp,
        )
    }

    val shareLabel: @Composable RowScope.() -> Unit = { Text(alvovelText("Share", "Partager")) }

    val cancelLabel: @Composable RowScope.() -> Unit = {
        Text(alvovelText("Cancel", "Annuler"))
    }

    val closeLabel: @Composable RowScope.() -> Unit = {
        Text(alvovelText("Close", "Fermer"))
    }

    val linkLabel: @Composable RowScope.() -> Unit = {
        Text(alvovelText("Link", "Lier"))
    }

    val eraseEverythingLabel: @Composable RowScope.() -> Unit = {
        Text(
            alvovelText("Erase everything local", "Tout effacer localement"),
        )
    }

    /**
     * Unlike the other Cancel label, this one is drawn in the secondary text colour.
     */
    val dimCancelLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText("Cancel", "Annuler"),
            color = SettingsTextSecondary,
        )
    }

    val eraseDataTitle: @Composable () -> Unit = {
        Text(
            text = alvovelText("Erase local Alvovel data?", "Effacer les données Alvovel locales?"),
            color = SettingsTextPrimary,
        )
    }

    /**
     * The body lists what is erased and states that the cloud account survives. Keep both language
     * versions in step when that scope changes.
     */
    val eraseDataMessage: @Composable () -> Unit = {
        Text(
            text =
                alvovelText(
                    "This permanently removes this phone's wearable history, workouts, journal, nutrition, learned baselines, progress photos, settings and saved sign-in. It does not delete your Alvovel cloud account. Export a backup first if you may need this data.",
                    "Cette action supprime définitivement de ce téléphone l'historique de l'appareil, les entraînements, le journal, la nutrition, les références apprises, les photos de progression, les réglages et la connexion enregistrée. Elle ne supprime pas votre compte Alvovel infonuagique. Exportez d'abord une sauvegarde si vous pourriez avoir besoin de ces données.",
                ),
            color = SettingsTextSecondary,
            style = AlvovelType.body,
        )
    }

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
}
