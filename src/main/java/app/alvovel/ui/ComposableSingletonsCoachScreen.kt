/*
 * Holds the coach screen's composable lambdas as object fields, each created once: a
 * thinking-bubble list item, the input placeholder, the panel title and the labels for the
 * conversation and memory actions.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Shared lambdas for the coach screen, created once as plain composable lambdas.
 */
object ComposableSingletonsCoachScreenKt {
    /**
     * The LazyItemScope receiver lets this be handed straight to a lazy list item as its content.
     */
    internal var thinkingItem: @Composable LazyItemScope.() -> Unit = {
            ThinkingBubble()
    }

    /**
     * Input placeholder text; alvovelText picks between the English display string and the French
     * one.
     */
    internal var askPlaceholder: @Composable () -> Unit = {
            Text(
                alvovelText(
                    alvovelDisplayText("Ask your coach..."),
                    "Demandez à votre coach..."
                ),
                color = Color(0xFF82969E)
            )
    }

    /**
     * The RowScope receiver fits content slots that take one, as Material3 buttons do. This field
     * and the ones above are var, so code in the module can reassign them.
     */
    internal var forgetConversationLabel: @Composable RowScope.() -> Unit = {
            Text(
                alvovelText(
                    alvovelDisplayText("Forget conversation"),
                    "Oublier la conversation"
                ),
                color = Palette.textSecondary
            )
    }

    internal var manageMemoryLabel: @Composable RowScope.() -> Unit = {
            Text(
                alvovelText(
                    alvovelDisplayText("Manage memory"),
                    "Gérer la mémoire"
                ),
                color = Palette.accent
            )
    }

    /**
     * From here on the labels are val and cannot be replaced. Each still passes the English string
     * through alvovelDisplayText before alvovelText chooses the language.
     */
    internal val coachMemoryDoneLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText(alvovelDisplayText("Done"), "Terminé"),
            color = Palette.accent,
        )
    }
    /**
     * This title has no RowScope receiver, and it sets AlvovelType.title2 explicitly, while the
     * labels keep the default text style.
     */
    internal val coachMemoryTitle: @Composable () -> Unit = {
        Text(
            text = alvovelText(alvovelDisplayText("Coach memory"), "Mémoire du coach"),
            color = Palette.textPrimary,
            style = AlvovelType.title2,
        )
    }
    internal val restoreCoachMemoryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText(alvovelDisplayText("Restore structured memory"), "Restaurer la mémoire structurée"),
            color = Palette.accent,
        )
    }
    /**
     * Both reset labels use Palette.statusCritical, the color of the remove-goal label, which sets
     * them apart from the restore and done labels in Palette.accent.
     */
    internal val confirmCoachMemoryResetLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText(alvovelDisplayText("Confirm reset"), "Confirmer la réinitialisation"),
            color = Palette.statusCritical,
        )
    }
    internal val resetCoachMemoryLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = alvovelText(alvovelDisplayText("Reset learned memory"), "Réinitialiser la mémoire apprise"),
            color = Palette.statusCritical,
        )
    }
}
