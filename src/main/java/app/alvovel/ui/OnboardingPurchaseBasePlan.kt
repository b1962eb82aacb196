/*
 * Starts a Google Play purchase for the given base plan from the activity behind the context, and
 * shows any launch error as a long toast.
 */
package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import app.alvovel.billing.AlvovelBillingManager

internal class OnboardingPurchaseBasePlan(
    private val context: Context,
    private val billingManager: AlvovelBillingManager,
) : (String) -> Unit {
    override fun invoke(basePlanId: String) {
        val activity = findActivity(context)
        // A null result from launch means the purchase flow started without error.
        val launchError = if (activity == null) {
            "Google Play could not open from this screen."
        } else {
            billingManager.launch(activity, basePlanId)
        }
        // Messages pass through alvovelDisplayText before they are shown.
        launchError?.let { Toast.makeText(context, context.alvovelDisplayText(it), Toast.LENGTH_LONG).show() }
    }
}
