package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Top-level lambdas are created once and shared, so recomposition reuses the same instance. The
 * RowScope receiver fits a Row-shaped content slot, such as a button's.
 */
internal val coachMemoryDoneLabel: @Composable RowScope.() -> Unit = {
    Text(
        text = alvovelText(alvovelDisplayText("Done"), "Terminé"),
        color = Palette.accent,
    )
}
/**
 * This one has no RowScope receiver, so it fits a plain composable slot such as a title.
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
 * Confirm and reset share the critical colour, so both steps of the destructive action read as the
 * same warning.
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
