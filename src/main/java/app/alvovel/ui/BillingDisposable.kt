/*
 * Ties the billing manager's lifetime to a Compose disposable effect, so the manager is closed
 * when the effect leaves composition.
 */
package app.alvovel.ui

import androidx.compose.runtime.DisposableEffectResult
import app.alvovel.billing.AlvovelBillingManager

private class BillingDisposable(
    private val billingManager: AlvovelBillingManager
) : DisposableEffectResult {
    override fun dispose() {
        billingManager.close()
    }
}
