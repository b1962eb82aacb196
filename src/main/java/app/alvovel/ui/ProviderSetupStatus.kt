/*
 * Models the setup states of connecting a health data source and maps each state to a status
 * message and a display colour. Idle and Syncing word their message by the SourceConnection passed
 * in. Opening uses one fixed text, and Connected and Failed show the text they carry.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

internal sealed interface ProviderSetupStatus {
    data object Idle : ProviderSetupStatus
    data object Opening : ProviderSetupStatus
    data object Syncing : ProviderSetupStatus
    data class Connected(val detail: String) : ProviderSetupStatus
    data class Failed(val reason: String) : ProviderSetupStatus

    /**
     * Only Idle and Syncing depend on the connection; with the default GOOGLE_HEALTH, Idle shows
     * the Fitbit and Pixel Watch text.
     */
    fun message(connection: SourceConnection = SourceConnection.GOOGLE_HEALTH): String = when (this) {
        Idle -> when (connection) {
            SourceConnection.SAMSUNG -> "Alvovel asks Samsung Health for read-only access and keeps Samsung's baseline separate."
            else -> "Best for Fitbit and Pixel Watch when the Alvovel connector is available. Health Connect remains your fallback."
        }
        Opening -> "Opening secure Google login..."
        Syncing -> if (connection == SourceConnection.SAMSUNG) "Reading your permitted Samsung Health history..." else "Reading your Google Health history..."
        is Connected -> detail
        is Failed -> reason
    }

    fun color(): Color = when (this) {
        Idle -> Color.White.copy(alpha = 0.58f)
        is Opening, is Syncing -> Color(0xFFB9A9FF)
        is Connected -> Color(0xFF72E6BC)
        is Failed -> Color(0xFFFF7C7C)
    }
}
