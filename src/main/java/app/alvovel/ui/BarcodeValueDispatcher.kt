package app.alvovel.ui

import androidx.core.content.ContextCompat

// Hands a decoded barcode value back to the main thread.
internal class BarcodeValueDispatcher(
    private val viewContext: android.content.Context,
    private val onDetected: (String) -> Unit
) : (String) -> Unit {
    override fun invoke(value: String) {
        // Analysis runs on the camera executor, so the callback is reposted to the main thread
        // before touching UI state.
        ContextCompat.getMainExecutor(viewContext).execute { onDetected(value) }
    }
}
