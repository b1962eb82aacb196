/*
 * Row-scoped composable label for the sign-in button. Reading busy makes it recompose when busy
 * changes.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class SignInButtonLabel(
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(row: RowScope) {
        // Shows "Signing in..." while busy, otherwise "Sign in", with no colour override.
        Text(alvovelDisplayText(if (busy.value) "Signing in..." else "Sign in"))
    }
}
