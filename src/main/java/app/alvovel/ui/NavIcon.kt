/*
 * Draws a navigation icon whose variant is fixed by a flag given at construction; callers invoke
 * it with a modifier and tint.
 */
package app.alvovel.ui

import androidx.compose.foundation.Image
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import app.alvovel.R

/**
 * Implementing the composable function type lets an instance fill a (Modifier, Color) icon slot
 * directly.
 */
internal class NavIcon(
    private val todaySelected: Boolean,
) : @Composable (Modifier, Color) -> Unit {
    @Composable
    override fun invoke(m: Modifier, tint: Color) {
        // Full-color mark while selected, the tinted monochrome mark otherwise.
        if (todaySelected) {
            // The tint argument goes unused on this branch.
            Image(painterResource(R.drawable.alvovel_mark), null, m)
        } else {
            Icon(
                painterResource(R.drawable.alvovel_mark_monochrome),
                null,
                m,
                tint = tint,
            )
        }
    }
}
