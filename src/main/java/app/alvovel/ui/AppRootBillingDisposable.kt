/*
 * Closes the billing manager when the Compose disposable effect that returned this result is
 * disposed.
 */
package app.alvovel.ui

import androidx.compose.runtime.DisposableEffectResult

import app.alvovel.billing.AlvovelBillingManager

internal class AppRootBillingDisposable(
    private val billingManager: AlvovelBillingManager
) : DisposableEffectResult {
    override fun dispose() {
        billingManager.close()
    }
}
