package app.alvovel.ingest

import android.os.Build

/**
 * Loads the SDK adapter reflectively once the SDK-presence check passes, falling back to the
 * unavailable gateway otherwise.
 */
object SamsungHealthGatewayLoader {
    fun load(): SamsungHealthGateway {
        // The adapter is only attempted when both the OS level and SDK class checks pass.
        if (Build.VERSION.SDK_INT < 29 || !SamsungHealthEnvironment.hasLicensedSdk()) {
            return UnavailableSamsungHealthGateway
        }
        // Any reflection failure, such as a missing class, a missing INSTANCE field or a wrong
        // type, falls back to the unavailable gateway instead of throwing.
        return runCatching {
            Class.forName(ADAPTER)
                .getField("INSTANCE")
                .get(null) as SamsungHealthGateway
        }.getOrElse { UnavailableSamsungHealthGateway }
    }

    private const val ADAPTER = "app.alvovel.ingest.SamsungHealthDataSdkGateway"
}
