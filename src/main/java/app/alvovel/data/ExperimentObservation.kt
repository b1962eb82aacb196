/*
 * Holds one outcome value measured on an exposure day, together with its arm.
 */
package app.alvovel.data

data class ExperimentObservation(val exposureDay: String, val arm: ExperimentArm, val value: Double)
