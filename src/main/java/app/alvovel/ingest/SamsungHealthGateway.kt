/*
 * Declares state inspection, read authorization and time-window reads of a SamsungHealthBatch;
 * read may throw JSONException to its caller.
 */
package app.alvovel.ingest

import android.content.Context
import java.time.Instant
import org.json.JSONException

/** Access boundary for reading Samsung Health data. */
interface SamsungHealthGateway {
    fun state(context: Context): SamsungGatewayState
    suspend fun requestReadAuthorization(context: Context): ConnectorResult
    @Throws(JSONException::class)
    suspend fun read(context: Context, start: Instant, end: Instant): SamsungHealthBatch
}
