/*
 * Four exposure kinds that an ExperimentExposureEvent can record.
 */
package app.alvovel.data

enum class ExperimentExposureKind { LIGHTS_OUT, CAFFEINE, WATER, FINAL_MEAL }
