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
     * Label for the action that clears the conversation, in the secondary text colour.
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

    /**
     * Memory management label, drawn in the accent colour so it stands apart from the forget
     * action.
     */
    internal var manageMemoryLabel: @Composable RowScope.() -> Unit = {
            Text(
                alvovelText(
                    alvovelDisplayText("Manage memory"),
                    "Gérer la mémoire"
                ),
                color = Palette.accent
            )
    }
}
