/*
 * Stateless singleton that maps an occupation load to display text. Renaming a constant changes
 * what enumText receives.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable
import app.alvovel.analytics.TransformationDomain

internal object OccupationLoadLabel : @Composable (TransformationDomain.OccupationLoad) -> String {
    @Composable
    override fun invoke(load: TransformationDomain.OccupationLoad): String = enumText(load.name)
}
