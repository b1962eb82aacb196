package app.alvovel.ingest

import android.content.Context
import android.os.Build

/** Device/package capability checks for Samsung Health import. */
object SamsungHealthEnvironment {
    const val SAMSUNG_HEALTH_PACKAGE = "com.sec.android.app.shealth"
    const val SDK_SERVICE_CLASS = "com.samsung.android.sdk.health.data.HealthDataService"

    /** True when the Samsung Health application is installed. */
    fun hasSamsungHealth(context: Context): Boolean = runCatching {
        // Any failure, including a missing package, counts as not installed.
        context.packageManager.getPackageInfo(SAMSUNG_HEALTH_PACKAGE, 0)
    }.isSuccess

    /** True when the Samsung Health Data SDK class is present in this build. */
    fun hasLicensedSdk(): Boolean = runCatching {
        // The class is probed by name, so any failure to load it counts as absent.
        Class.forName(SDK_SERVICE_CLASS)
    }.isSuccess

    /** The reason import is unavailable; when all prerequisites are present, the adapter is awaiting authorization. */
    fun unavailableReason(context: Context): String = when {
        // The checks run in order and the first unmet prerequisite is reported, so the OS level is
        // reported ahead of the app and SDK checks.
        Build.VERSION.SDK_INT < 29 -> "Samsung Health Data SDK requires Android 10 or newer."
        !hasSamsungHealth(context) -> "Samsung Health 6.30.2 or newer is not installed."
        !hasLicensedSdk() -> "Samsung Health Data SDK 1.1.0 has not been added to this build."
        else -> "Samsung Health SDK adapter is awaiting authorization."
    }
}
