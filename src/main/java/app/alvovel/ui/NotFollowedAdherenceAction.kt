package app.alvovel.ui

import app.alvovel.data.ExperimentAdherence

/** Reports that the protocol was not followed. */
internal class NotFollowedAdherenceAction(
    private val onAdherence: (ExperimentAdherence) -> Unit,
) : () -> Unit {
    /**
     * Sends NOT_FOLLOWED through the supplied callback; this class keeps no state itself.
     */
    override fun invoke() {
        onAdherence(ExperimentAdherence.NOT_FOLLOWED)
    }
}
