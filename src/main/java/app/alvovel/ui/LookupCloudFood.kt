package app.alvovel.ui

import android.content.Context
import app.alvovel.cloud.AlvovelCloudAccount
import app.alvovel.nutrition.BarcodeFoodResult
import app.alvovel.nutrition.parseCloudBarcodeFood

/** Looks the barcode up in the Alvovel cloud; null when the lookup fails or finds nothing. */
internal suspend fun lookupCloudFood(context: Context, normalizedBarcode: String): BarcodeFoodResult.Found? {
    // Any failure from the cloud call becomes null through getOrNull, as does a response that
    // parseCloudBarcodeFood rejects.
    return AlvovelCloudAccount.lookupBarcodeFood(context, normalizedBarcode).getOrNull()?.let(::parseCloudBarcodeFood)
}
