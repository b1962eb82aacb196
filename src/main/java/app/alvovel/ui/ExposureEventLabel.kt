package app.alvovel.ui

import app.alvovel.data.ExperimentExposureEvent

/** Maps an exposure event to its label text. */
internal object ExposureEventLabel : (ExperimentExposureEvent) -> CharSequence {
    /**
     * Kept as an object so the same function value can be passed wherever a label mapper is
     * needed.
     */
    override fun invoke(event: ExperimentExposureEvent): CharSequence = eventLabel(event)
}
