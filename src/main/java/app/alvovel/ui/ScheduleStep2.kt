/*
 * Composable labeler that gives a WorkoutTime's text by passing its name to enumText.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable
import app.alvovel.analytics.TransformationDomain

internal val ScheduleStep2: @Composable (TransformationDomain.WorkoutTime) -> String = {
    enumText(it.name)
}
