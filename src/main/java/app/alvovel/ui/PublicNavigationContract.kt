/*
 * Groups public route names; supportRoutes joins plan, input and model routes in that order,
 * adding diagnostics last only when owner tools are shown.
 */
package app.alvovel.ui

internal object PublicNavigationContract {
    val planRoutes = listOf("transformation")

    val inputRoutes = listOf("nutrition", "experiments")

    val modelRoutes = listOf("labs", "data_sources", "settings")

    fun supportRoutes(showOwnerTools: Boolean): List<String> = buildList {
        addAll(planRoutes)
        addAll(inputRoutes)
        addAll(modelRoutes)
        if (showOwnerTools) add("diagnostics")
    }
}
