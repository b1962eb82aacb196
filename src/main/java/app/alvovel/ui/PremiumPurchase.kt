package app.alvovel.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import app.alvovel.billing.AlvovelBillingManager

/** The Activity behind a (possibly wrapped) context, or null when there is none. */
internal fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/**
 * Starts the Play purchase of [productId] (a base plan id) from the screen's Activity; an error
 * from the billing manager, or no Activity to start from, shows as a toast.
 */
internal fun launchPremiumPurchase(context: Context, manager: AlvovelBillingManager, productId: String) {
    val activity = context.findActivity()
    val launchError = if (activity == null) {
        "Google Play could not open from this screen."
    } else {
        manager.launch(activity, productId)
    }
    launchError?.let { Toast.makeText(context, context.alvovelDisplayText(it), Toast.LENGTH_LONG).show() }
}
