/*
 * Builds the expanded view of the body source: its name, a coloured freshness dot with a status
 * label, a relative last-sync time, the strap battery, a summary of the latest delivered day and
 * two actions. All data arrives as parameters, including the current time as nowMs, so the caller
 * decides when the elapsed text refreshes. Sync is disabled while a sync is running; the other
 * button only calls onOpenDataSources.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.alvovel.data.DailyMetric
import kotlin.math.roundToInt

/**
 * The body source's sheet: its name and freshness, how long ago it last synced, the strap battery
 * when known and the latest day it delivered, with a sync and a way to Devices & Data.
 */
@Composable
internal fun SourceBeaconSheet(
    sourceLabel: String,
    freshness: SourceBeaconFreshness,
    lastSyncMs: Long,
    nowMs: Long,
    batteryPct: Int?,
    charging: Boolean,
    headerDay: DailyMetric?,
    onSync: () -> Unit,
    onOpenDataSources: () -> Unit,
) {
    // The dot colours are the same as SourceBeacon's, so the chip and the sheet agree for each
    // freshness value.
    val (dot, state) = when (freshness) {
        SourceBeaconFreshness.SYNCING -> Color(0xFF38D8E5) to alvovelText("Syncing", "Synchronisation")
        SourceBeaconFreshness.FRESH -> Palette.accent to alvovelText("Up to date", "À jour")
        SourceBeaconFreshness.STALE -> Color(0xFFE5A72D) to alvovelText("Not synced recently", "Pas synchronisé récemment")
        SourceBeaconFreshness.ATTENTION -> Palette.statusCritical to alvovelText("Needs a sync", "Synchronisation nécessaire")
        SourceBeaconFreshness.NEVER_SYNCED -> Color.White.copy(alpha = 0.36f) to alvovelText("Never synced", "Jamais synchronisé")
    }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 18.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(alvovelText("BODY SOURCE", "SOURCE CORPORELLE"), color = Color.White.copy(alpha = 0.56f), style = AlvovelType.overline)
        Text(alvovelDisplayText(sourceLabel), color = Palette.textPrimary, style = AlvovelType.title2)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Box(Modifier.size(8.dp).clip(CircleShape).background(dot))
            Text(state, color = Palette.textPrimary, style = AlvovelType.subhead)
        }
        // Whole minutes, truncated: 89 minutes 59 seconds counts as 89.
        val minutes = (nowMs - lastSyncMs) / 60_000L
        Text(
            when {
                // Checked first so a missing sync time is not shown as a very large age.
                lastSyncMs <= 0L -> alvovelText("No sync yet", "Aucune synchronisation")
                // Also catches negative values, which occur when lastSyncMs is later than nowMs.
                minutes < 1L -> alvovelText("Last sync just now", "Dernière synchronisation à l'instant")
                minutes < 60L -> alvovelText("Last sync $minutes min ago", "Dernière synchronisation il y a $minutes min")
                // Hours are used below 48 h: 90 minutes shows 1 h, 2,879 shows 47 h, and 2,880
                // falls through to 2 days.
                minutes < 48L * 60L -> alvovelText("Last sync ${minutes / 60L} h ago", "Dernière synchronisation il y a ${minutes / 60L} h")
                else -> alvovelText("Last sync ${minutes / (24L * 60L)} days ago", "Dernière synchronisation il y a ${minutes / (24L * 60L)} jours")
            },
            color = Palette.textSecondary,
            style = AlvovelType.footnote,
        )
        // Hidden when the battery is unknown; the bolt is added only while charging.
        if (batteryPct != null) {
            Text(
                alvovelText("Strap battery", "Batterie du capteur") + " $batteryPct%" + if (charging) " ⚡" else "",
                color = Palette.textSecondary,
                style = AlvovelType.footnote,
            )
        }
        if (headerDay != null) {
            // Recovery and HRV are rounded to whole numbers, and any missing reading is left out.
            val readings = listOfNotNull(
                headerDay.recovery?.let { alvovelText("Recovery", "Récupération") + " ${it.roundToInt()}%" },
                headerDay.avgHrv?.let { alvovelText("HRV", "VFC") + " ${it.roundToInt()} ms" },
                headerDay.restingHr?.let { alvovelText("Resting HR", "FC au repos") + " $it bpm" },
                headerDay.steps?.let { alvovelText("Steps", "Pas") + " $it" },
            )
            // With no readings only the date is shown, without a trailing separator.
            Text(
                alvovelText("Latest day", "Dernier jour") + " ${headerDay.day}" +
                    if (readings.isEmpty()) "" else " · " + readings.joinToString(" · "),
                color = Palette.textSecondary,
                style = AlvovelType.footnote,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Disabled while syncing, so a second sync cannot be started from this button.
            Button(onClick = onSync, enabled = freshness != SourceBeaconFreshness.SYNCING) { Text(alvovelText("Sync now", "Synchroniser")) }
            OutlinedButton(onClick = onOpenDataSources) { Text(alvovelText("Devices & Data", "Appareils et données")) }
        }
    }
}
