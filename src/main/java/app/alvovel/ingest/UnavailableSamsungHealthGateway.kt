/*
 * Answers each gateway call as unavailable: state and authorization both wrap the environment's
 * unavailable reason for the given context, while reads yield the empty batch.
 */
package app.alvovel.ingest

import android.content.Context
import java.time.Instant

object UnavailableSamsungHealthGateway : SamsungHealthGateway {
    override fun state(context: Context): SamsungGatewayState =
        SamsungGatewayState.Unavailable(SamsungHealthEnvironment.unavailableReason(context))

    override suspend fun requestReadAuthorization(context: Context): ConnectorResult =
        ConnectorResult.Unavailable(SamsungHealthEnvironment.unavailableReason(context))

    /**
     * The start and end bounds are ignored.
     */
    override suspend fun read(
        context: Context,
        start: Instant,
        end: Instant,
    ): SamsungHealthBatch = SamsungHealthBatch.EMPTY
}
