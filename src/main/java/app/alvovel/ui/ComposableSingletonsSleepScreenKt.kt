/*
 * Supplies fixed text content for the sleep screen's buttons and dialogs: accept, OK, reset and
 * cancel labels, the delete confirmations, a no-stage-data note and an empty slot. Each val is a
 * composable lambda stored on the object, so callers pass the same instance every time. Palette
 * colors and AlvovelType styles are read only when the lambda composes. The () -> Unit lambdas fit
 * title, text and content slots, while the RowScope.() -> Unit ones fit button content. Some
 * lambdas wrap the alvovelDisplayText result together with a French literal in alvovelText.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas of the sleep screen, created once instead of on every recomposition.
object ComposableSingletonsSleepScreenKt {
    /**
     * Has no receiver, so it fits a slot that takes no RowScope, and it uses the same headline
     * style as okLabel.
     */
    internal val acceptLabel: @Composable () -> Unit = {
            Text(
                text = alvovelDisplayText("Accept"),
                style = AlvovelType.headline,
            )
    }

    /** A composable with no receiver, for slots that take plain content. */
    internal val okLabel: @Composable () -> Unit = {
            Text(
                text = alvovelDisplayText("OK"),
                style = AlvovelType.headline,
            )
    }

    /**
     * Shows the same word as cancelLabel, but it has no receiver and uses the smaller subhead
     * style.
     */
    internal val cancelText: @Composable () -> Unit = {
            Text(
                text = alvovelDisplayText("Cancel"),
                style = AlvovelType.subhead,
            )
    }

    internal val resetLabel: @Composable RowScope.() -> Unit = {
            // The style is read while composing, so changes to AlvovelType.headline show up without
            // rebuilding the lambda.
            Text(
                text = alvovelDisplayText("Reset"),
                style = AlvovelType.headline,
            )
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = alvovelDisplayText("Cancel"),
                style = AlvovelType.headline,
            )
    }

    /**
     * No style is passed, so Text falls back to the ambient LocalTextStyle of whatever slot it is
     * placed in.
     */
    internal val deleteSleepTitle: @Composable () -> Unit = {
            Text(text = alvovelDisplayText("Delete this sleep?"))
    }

    internal val deleteSleepMessage: @Composable () -> Unit = {
            Text(
                text = alvovelDisplayText("Removes this recorded sleep and recomputes the day without it. This can't be undone."),
                style = AlvovelType.subhead,
            )
    }

    /**
     * Uses Palette.textTertiary, the same color as cancelSleepDeleteLabel.
     */
    internal val noStageDataText: @Composable () -> Unit = {
        Text(
            text = alvovelDisplayText("No stage data recorded for this night."),
            color = Palette.textTertiary,
            style = AlvovelType.subhead,
        )
    }

    internal val emptySleepContent: @Composable () -> Unit = {
        // Intentionally renders nothing.
    }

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

    /**
     * The Palette.statusCritical color sets this destructive action apart from
     * cancelSleepDeleteLabel, which uses textTertiary and the subhead style.
     */
    internal val deleteSleepLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText(alvovelDisplayText("Delete"), "Supprimer"),
            color = Palette.statusCritical,
            style = AlvovelType.headline,
        )
    }

    internal val cancelSleepDeleteLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText(alvovelDisplayText("Cancel"), "Annuler"),
            color = Palette.textTertiary,
            style = AlvovelType.subhead,
        )
    }

    /**
     * Unlike deleteSleepTitle, this title has a French alternative and sets the headline style
     * explicitly.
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
}
