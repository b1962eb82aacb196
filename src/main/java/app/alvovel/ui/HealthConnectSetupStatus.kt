/*
 * Models Health Connect setup as four states, each mapped to a display color and message; Idle
 * alone varies with the available flag.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

internal sealed interface HealthConnectSetupStatus {
    /**
     * Exhaustive over the sealed cases, so a new case must be added here and in message.
     */
    fun color(available: Boolean): Color = when (this) {
        Idle -> if (available) Color.White.copy(alpha = 0.58f) else Color(0xFFFFB85B)
        Syncing -> Color(0xFFB9A9FF)
        is Connected -> Color(0xFF72E6BC)
        is Failed -> Color(0xFFFF7C7C)
    }

    /**
     * Connected and Failed return their carried detail or reason text unchanged.
     */
    fun message(available: Boolean): String = when (this) {
        Idle -> if (available) {
            "Recommended for Google Health, Samsung Health and other apps that write to Android's health hub."
        } else {
            "Health Connect is not available on this device."
        }
        Syncing -> "Reading your available health history..."
        is Connected -> detail
        is Failed -> reason
    }

    data object Idle : HealthConnectSetupStatus
    data object Syncing : HealthConnectSetupStatus
    data class Connected(val detail: String) : HealthConnectSetupStatus
    data class Failed(val reason: String) : HealthConnectSetupStatus
}
