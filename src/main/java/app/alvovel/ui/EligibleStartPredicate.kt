/*
 * Builds a filter that matches strength workout events logged against one stored plan.
 */
package app.alvovel.ui

import app.alvovel.data.LifestyleEvent
import app.alvovel.data.LifestyleEventType
import app.alvovel.data.TransformationRepository

/**
 * The version attribute is parsed as an int, so a missing, non-numeric or different version never
 * matches.
 */
private fun eligibleStartPredicate(stored: TransformationRepository.StoredPlan) = { event: LifestyleEvent ->
    event.type == LifestyleEventType.WORKOUT &&
        event.source == "transformation-strength" &&
        event.attributes["transformationPlanId"] == stored.row.id &&
        event.attributes["planVersion"]?.toIntOrNull() == stored.row.version
}
