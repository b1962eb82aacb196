/*
 * Stateless singleton that maps a stress level to display text through enumText, callable only
 * from composable code.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable
import app.alvovel.analytics.TransformationDomain

internal object StressLevelLabel : @Composable (TransformationDomain.StressLevel) -> String {
    @Composable
    override fun invoke(level: TransformationDomain.StressLevel): String = enumText(level.name)
}
