/*
 * Stateless singleton that maps a daily activity level to display text by passing its constant
 * name to enumText.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable
import app.alvovel.analytics.TransformationDomain

internal object DailyActivityLabel : @Composable (TransformationDomain.DailyActivity) -> String {
    @Composable
    override fun invoke(level: TransformationDomain.DailyActivity): String = enumText(level.name)
}
