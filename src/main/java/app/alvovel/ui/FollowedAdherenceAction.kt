package app.alvovel.ui

import app.alvovel.data.ExperimentAdherence

/** Reports that the protocol was followed. */
internal class FollowedAdherenceAction(
    private val onAdherence: (ExperimentAdherence) -> Unit,
) : () -> Unit {
    /**
     * Sends FOLLOWED through the supplied callback; this class keeps no state itself.
     */
    override fun invoke() {
        onAdherence(ExperimentAdherence.FOLLOWED)
    }
}
