package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.graphics.Color

/**
 * Shared lambdas for the coach screen, each with its own fixed runtime key.
 */
object ComposableSingletonsCoachScreenKt {
    internal var lambda_1: @Composable LazyItemScope.() -> Unit = composableLambdaInstance(
        447656946,
        false,
        @Composable fun LazyItemScope.() {
            ThinkingBubble()
        }
    ) as @Composable LazyItemScope.() -> Unit

    /**
     * Input placeholder text; alvovelText picks between the English display string and the French
     * one.
     */
    internal var lambda_2: @Composable () -> Unit = composableLambdaInstance(
        238566599,
        false,
        @Composable {
            Text(
                alvovelText(
                    alvovelDisplayText("Ask your coach..."),
                    "Demandez à votre coach..."
                ),
                color = Color(0xFF82969E)
            )
        }
    ) as @Composable () -> Unit

    /**
     * Label for the action that clears the conversation, in the secondary text colour.
     */
    internal var lambda_3: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -278921939,
        false,
        @Composable fun RowScope.() {
            Text(
                alvovelText(
                    alvovelDisplayText("Forget conversation"),
                    "Oublier la conversation"
                ),
                color = Palette.textSecondary
            )
        }
    ) as @Composable RowScope.() -> Unit

    /**
     * Memory management label, drawn in the accent colour so it stands apart from the forget
     * action.
     */
    internal var lambda_4: @Composable RowScope.() -> Unit = composableLambdaInstance(
        -1298600038,
        false,
        @Composable fun RowScope.() {
            Text(
                alvovelText(
                    alvovelDisplayText("Manage memory"),
                    "Gérer la mémoire"
                ),
                color = Palette.accent
            )
        }
    ) as @Composable RowScope.() -> Unit
}
