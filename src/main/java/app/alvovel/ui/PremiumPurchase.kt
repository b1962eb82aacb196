package app.alvovel.ui

import android.content.Context
import android.widget.Toast
import app.alvovel.billing.AlvovelBillingManager

/**
 * Starts the Play purchase of [productId] (a base plan id) from the screen's Activity; an error
 * from the billing manager, or no Activity to start from, shows as a toast.
 */
internal fun launchPremiumPurchase(context: Context, manager: AlvovelBillingManager, productId: String) {
    val activity = findActivity(context)
    val launchError = if (activity == null) {
        "Google Play could not open from this screen."
    } else {
        manager.launch(activity, productId)
    }
    launchError?.let { Toast.makeText(context, context.alvovelDisplayText(it), Toast.LENGTH_LONG).show() }
}
