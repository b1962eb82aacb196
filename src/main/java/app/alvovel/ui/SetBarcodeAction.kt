package app.alvovel.ui

import androidx.compose.runtime.MutableState

/** Writes an edited barcode into the dialog's barcode field. */
internal class SetBarcodeAction(
    private val barcode: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Delegates to setEntryBarcode, so any trimming or validation stays in one place.
        setEntryBarcode(barcode, value)
    }
}
