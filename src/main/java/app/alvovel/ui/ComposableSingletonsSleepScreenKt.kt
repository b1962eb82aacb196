package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.text.TextStyle

// Shared composable lambdas of the sleep screen, created once instead of on every recomposition.
@Suppress("UNCHECKED_CAST")
object ComposableSingletonsSleepScreenKt {
    /**
     * The key identifies this group to the Compose runtime, so each lambda in this object needs
     * its own distinct key.
     */
    internal val lambda_1 = composableLambdaInstance(
        key = 1184158297,
        tracked = false,
        block = @Composable {
            Text(
                text = alvovelDisplayText("Accept"),
                style = AlvovelType.headline,
            )
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * The cast fixes the type to a composable with no receiver, matching slots that take plain
     * content.
     */
    internal val lambda_2 = composableLambdaInstance(
        key = 1721382347,
        tracked = false,
        block = @Composable {
            Text(
                text = alvovelDisplayText("OK"),
                style = AlvovelType.headline,
            )
        },
    ) as Function2<Composer, Int, Unit>

    internal val lambda_3 = composableLambdaInstance(
        key = -1883928625,
        tracked = false,
        block = @Composable {
            Text(
                text = alvovelDisplayText("Cancel"),
                style = AlvovelType.subhead,
            )
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * This one takes a RowScope receiver, so it fits button-style content slots that lay out in a
     * row; the receiver is unused.
     */
    internal val lambda_4 = composableLambdaInstance(
        key = -1725710066,
        tracked = false,
        block = @Composable { _: RowScope ->
            val text: String = alvovelDisplayText("Reset")
            // The style is read while composing, so changes to AlvovelType.headline show up without
            // rebuilding the lambda.
            val style: TextStyle = AlvovelType.headline
            Text(
                text = text,
                style = style,
            )
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same layout as the reset label, but with the headline style instead of the subhead used by
     * the other cancel label.
     */
    internal val lambda_5 = composableLambdaInstance(
        key = -1058328176,
        tracked = false,
        block = @Composable { _: RowScope ->
            val text: String = alvovelDisplayText("Cancel")
            val style: TextStyle = AlvovelType.headline
            Text(
                text = text,
                style = style,
            )
        },
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This is a plain title text with no explicit style, so it takes whatever the surrounding text
     * style supplies.
     */
    internal val lambda_6 = composableLambdaInstance(
        key = 856446805,
        tracked = false,
        block = @Composable {
            Text(text = alvovelDisplayText("Delete this sleep?"))
        },
    ) as Function2<Composer, Int, Unit>

    /**
     * The message promises the deletion is final and the day is recomputed; keep the wording in
     * step with what the delete action actually does.
     */
    internal val lambda_7 = composableLambdaInstance(
        key = -957345898,
        tracked = false,
        block = @Composable {
            Text(
                text = alvovelDisplayText("Removes this recorded sleep and recomputes the day without it. This can't be undone."),
                style = AlvovelType.subhead,
            )
        },
    ) as Function2<Composer, Int, Unit>
}
