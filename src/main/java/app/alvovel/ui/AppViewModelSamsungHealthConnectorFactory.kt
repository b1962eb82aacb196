/*
 * Supplies a newly constructed SamsungHealthConnector each time this no-argument function object
 * is invoked.
 */
package app.alvovel.ui

import app.alvovel.ingest.SamsungHealthConnector

internal object AppViewModelSamsungHealthConnectorFactory : () -> SamsungHealthConnector {
    override fun invoke(): SamsungHealthConnector = SamsungHealthConnector()
}
