package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable lambdas of the sleep screen, created once instead of on every recomposition.
object ComposableSingletonsSleepScreenKt {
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

    internal val cancelText: @Composable () -> Unit = {
            Text(
                text = alvovelDisplayText("Cancel"),
                style = AlvovelType.subhead,
            )
    }

    /**
     * This one takes a RowScope receiver, so it fits button-style content slots that lay out in a
     * row; the receiver is unused.
     */
    internal val resetLabel: @Composable RowScope.() -> Unit = {
            // The style is read while composing, so changes to AlvovelType.headline show up without
            // rebuilding the lambda.
            Text(
                text = alvovelDisplayText("Reset"),
                style = AlvovelType.headline,
            )
    }

    /**
     * Same layout as the reset label, but with the headline style instead of the subhead used by
     * the other cancel label.
     */
    internal val cancelLabel: @Composable RowScope.() -> Unit = {
            Text(
                text = alvovelDisplayText("Cancel"),
                style = AlvovelType.headline,
            )
    }

    /**
     * This is a plain title text with no explicit style, so it takes whatever the surrounding text
     * style supplies.
     */
    internal val deleteSleepTitle: @Composable () -> Unit = {
            Text(text = alvovelDisplayText("Delete this sleep?"))
    }

    /**
     * The message promises the deletion is final and the day is recomputed; keep the wording in
     * step with what the delete action actually does.
     */
    internal val deleteSleepMessage: @Composable () -> Unit = {
            Text(
                text = alvovelDisplayText("Removes this recorded sleep and recomputes the day without it. This can't be undone."),
                style = AlvovelType.subhead,
            )
    }
}
