/*
 * Why an epoch began; only INITIAL_CONNECTION avoids RECALIBRATING while an epoch is young.
 */
package app.alvovel.analytics

enum class CalibrationEpochReason {
    INITIAL_CONNECTION,
    PRIMARY_SOURCE_CHANGED,
    DEVICE_CHANGED,
    SCHEDULE_CHANGED,
    MEDICATION_CHANGED,
    MODEL_REGIME_CHANGED,
    USER_REQUESTED;
}
