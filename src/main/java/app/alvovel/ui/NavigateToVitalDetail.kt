/*
 * Navigates to the vital detail route, adding the given string as its last path segment.
 */
package app.alvovel.ui

import androidx.navigation.NavHostController

class NavigateToVitalDetail(private val nav: NavHostController) : (String) -> Unit {
    override fun invoke(it: String) { nav.navigate("vital_detail/$it") }
}
