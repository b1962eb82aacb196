/*
 * Runs the Google temperature discovery probe when invoked as a click handler, stores the result
 * in shared state and logs it. The running flag is set first and is cleared only after the result
 * is stored.
 */
package app.alvovel.ui

import android.content.Context
import android.util.Log
import androidx.compose.runtime.MutableState
import app.alvovel.ingest.GoogleHealthTempDiscovery
import app.alvovel.ingest.GoogleHealthTempDiscoveryResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class TempProbeClick(
    private val scope: CoroutineScope,
    private val tempProbeRunning: MutableState<Boolean>,
    private val context: Context,
    private val tempProbe: MutableState<GoogleHealthTempDiscoveryResult?>,
) : () -> Unit {
    override fun invoke() {
        tempProbeRunning.value = true
        scope.launch {
            // Only the probe runs on the IO dispatcher, and the state writes after it resume in
            // the scope's own context.
            val result = withContext(Dispatchers.IO) {
                GoogleHealthTempDiscovery.probe(context)
            }
            tempProbe.value = result
            Log.i("AlvovelTempProbe", tempProbe.value?.logLine().orEmpty())
            tempProbeRunning.value = false
        }
    }
}
