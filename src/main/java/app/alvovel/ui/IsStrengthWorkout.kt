/*
 * Matches only events that are workouts and whose source is exactly the transformation-strength
 * string.
 */
package app.alvovel.ui

import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventType

private val isStrengthWorkout: (LifestyleEvent) -> Boolean = { event ->
    event.type == LifestyleEventType.WORKOUT && event.source == "transformation-strength"
}
