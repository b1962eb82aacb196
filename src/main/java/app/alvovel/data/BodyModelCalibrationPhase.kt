/*
 * Defines the three calibration phases stored in BodyModelCalibrationState.phase, ordered by
 * declaration.
 */
package app.alvovel.data

enum class BodyModelCalibrationPhase {
    Forming,
    Personalizing,
    Calibrated,
}
