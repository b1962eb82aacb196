/*
 * Pairs a LifestyleEvent with one TransformationDomain.BodyMeasurement as an immutable value whose
 * data-class equality compares both fields.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain
import app.alvovel.data.LifestyleEvent

internal data class TransformationBodyMeasurementRecord(
    val event: LifestyleEvent,
    val measurement: TransformationDomain.BodyMeasurement
)
