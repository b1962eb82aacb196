package app.alvovel.billing

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Play billing as seen by the app: whether a subscription is active, and the plans on offer. */
data class BillingState(
    val active: Boolean = false,
    val plans: List<PremiumPlanOption> = emptyList(),
)

/**
 * Stand-in for Google Play Billing, which is not part of this build. It answers unpaid: no
 * subscription is ever active, no plans are offered, and a purchase cannot start.
 */
class AlvovelBillingManager(context: Context) {
    private val _state = MutableStateFlow(BillingState())
    val state: StateFlow<BillingState> = _state

    /** Returns an error message, or null when the purchase flow started. */
    fun launch(activity: Activity, basePlanId: String): String? =
        "Google Play billing is not available in this build."

    fun refresh() = Unit

    fun close() = Unit
}
