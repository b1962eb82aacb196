/*
 * A no-argument callback that passes the measurement captured at construction to the stored
 * removal handler.
 */
package app.alvovel.ui

internal class RemoveMeasurementAction(
    private val onRemoveMeasurement: (TransformationBodyMeasurementRecord) -> Unit,
    private val latestMeasurement: TransformationBodyMeasurementRecord,
) : () -> Unit {
    override fun invoke() {
        onRemoveMeasurement(latestMeasurement)
    }
}
