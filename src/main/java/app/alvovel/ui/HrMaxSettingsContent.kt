package app.alvovel.ui

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.alvovel.analytics.HrMaxAnchorResolver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Settings block for the effective HRmax, built as a composable function object. Every edit goes
 * through mutate with the same store, callbacks, revision state, scope and sync-job holder.
 */
internal class HrMaxSettingsContent(
    private val store: ProfileStore,
    private val onProfileChanged: () -> Unit,
    private val rev: MutableState<Int>,
    private val context: Context,
    private val scope: CoroutineScope,
    private val profileSyncJob: androidx.compose.runtime.MutableState<Job?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() = Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            // Effective HRmax display (e.g. "192 bpm") with a stepper; the value
            // is drawn in the primary color only when it is anchored.
            val hrMaxAuto = store.hrMaxAuto
            // Both the colour and the source label come from this one resolution, so they describe
            // the same state.
            val hrResolution = store.hrMaxResolution
            // The stepper adds or subtracts exactly 1 bpm per tap, so 190 becomes 191 or 189. The
            // new value is written as the manual override inside mutate.
            StepperField(
                value = store.hrMax.toString(),
                label = alvovelText(
                    "Effective max heart rate, ${store.hrMax} bpm",
                    "Fréquence cardiaque maximale utilisée, ${store.hrMax} bpm",
                ),
                unit = "bpm",
                valueColor = if (hrResolution.anchored) SettingsTextPrimary else SettingsTextTertiary,
                onIncrement = HrMaxIncrement(onProfileChanged, rev, context, scope, profileSyncJob, store),
                onDecrement = HrMaxDecrement(onProfileChanged, rev, context, scope, profileSyncJob, store),
            )
            Spacer(Modifier.height(6.dp))
            // Source line: where the value came from.
            Text(
                when (hrResolution.source) {
                    // Every Source value has a branch here, and only the age estimate shows
                    // hrMaxAuto.
                    HrMaxAnchorResolver.Source.MANUAL ->
                        alvovelText(alvovelDisplayText("Manual override"), "Réglage manuel")
                    HrMaxAnchorResolver.Source.PERFORMANCE_CALIBRATION ->
                        alvovelText(alvovelDisplayText("Personal Lab anchor"), "Mesure du labo personnel")
                    HrMaxAnchorResolver.Source.AGE_ESTIMATE ->
                        alvovelText("Age estimate · $hrMaxAuto bpm", "Estimation selon l'âge · $hrMaxAuto bpm")
                },
                color = if (hrResolution.anchored)
                    Palette.accent
                else SettingsTextTertiary,
                style = AlvovelType.footnote,
            )
            // Only show the reset action when a manual override exists to reset.
            if (store.hrMaxOverride > 0) {
                TextButton(onClick = { mutate(onProfileChanged, rev, context, scope, profileSyncJob, store) { store.hrMaxOverride = 0 } }, content = ComposableSingletonsSettingsScreen.removeManualOverrideLabel)
            }
        }
}
