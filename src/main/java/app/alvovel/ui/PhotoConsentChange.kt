/*
 * Consent handler that writes the accepted flag to the on-screen state first, then persists it
 * through the store.
 */
package app.alvovel.ui

import androidx.compose.runtime.MutableState

internal class PhotoConsentChange(
    private val store: TransformationPhotoStore,
    private val photoConsent: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(accepted: Boolean) {
        photoConsent.value = accepted
        store.setConsentAccepted(accepted)
    }
}
