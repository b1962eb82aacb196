/*
 * Forwards each new query string, together with the query state, to
 * workoutSportSelectionDialogLambda615.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class SportQueryChangeListener(
    private val query: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        workoutSportSelectionDialogLambda615(query, it)
    }
}
