package app.alvovel.ui

import android.app.Application
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import app.alvovel.analytics.HealthspanLabScorer

/** The typed number when it parses and lies in [min]..[max], else null (the anchor stays unset). */
internal fun String.toIntInRange(min: Int, max: Int): Int? = trim().toIntOrNull()?.takeIf { it in min..max }

/**
 * A comma is read as the decimal point, so "52,5" becomes 52.5. A value outside min..max or an
 * unparseable one gives null.
 */
internal fun String.toDoubleInRange(min: Double, max: Double): Double? =
    trim().replace(',', '.').toDoubleOrNull()?.takeIf { it in min..max }

/**
 * Performance profile: the lab and field anchors (VO2max, max HR, ventilatory and lactate
 * thresholds, field tests, power) kept in the calibration store, and the saved healthspan labs.
 */
@Composable
internal fun LabsScreen(viewModel: AppViewModel) {
    val app = viewModel.getApplication<Application>()
    // The store is created once per Application instance, and the saved anchors are read once per
    // composition.
    val store = remember(app) { CalibrationStore.of(app) }
    val saved = remember(store) { store.read() }
    // Doubles come back from the store at float precision, so they print as floats.
    fun text(v: Any?) = when (v) { null -> ""; is Double -> v.toFloat().toString(); else -> v.toString() }
    // The fields hold text rather than numbers, so partial input such as "52," stays while the
    // user types.
    val vo2 = remember { mutableStateOf(text(saved.vo2MaxMlKgMin)) }
    val maxHr = remember { mutableStateOf(text(saved.maxHrBpm)) }
    val lt1Hr = remember { mutableStateOf(text(saved.lt1HrBpm)) }
    val lt2Hr = remember { mutableStateOf(text(saved.lt2HrBpm)) }
    val vt1Hr = remember { mutableStateOf(text(saved.vt1HrBpm)) }
    val vt2Hr = remember { mutableStateOf(text(saved.vt2HrBpm)) }
    val fieldHr = remember { mutableStateOf(text(saved.fieldThresholdHrBpm)) }
    val fieldVo2 = remember { mutableStateOf(text(saved.fieldVo2MaxMlKgMin)) }
    val ftp = remember { mutableStateOf(text(saved.ftpWatts)) }
    val cp = remember { mutableStateOf(text(saved.criticalPowerWatts)) }
    // Updated after each save, so the subtitle changes without reading the store again.
    var savedDay by remember { mutableStateOf(saved.updatedAtDay) }
    // labs is remembered against app, so the summary and insights are worked out once when the
    // screen enters composition, not on every recomposition.
    val labs = remember(app) { HealthspanLabStore.of(app).read() }
    val summary = remember(labs) { HealthspanLabScorer.summarize(labs) }
    val insights = remember(labs) { HealthspanLabScorer.insights(labs) }
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(alvovelText("Performance profile", "Profil de performance"), color = Palette.textPrimary, style = AlvovelType.headline)
        Text(
            savedDay?.let { alvovelText("Anchors saved $it", "Repères enregistrés le $it") }
                ?: alvovelText("No anchors saved yet", "Aucun repère enregistré"),
            color = Palette.textSecondary,
            style = AlvovelType.subhead,
        )
        VO2MaxInput(vo2.value) { vo2.value = it }
        MaxHrInput(maxHr.value) { maxHr.value = it }
        Vt1HrInput(vt1Hr.value) { vt1Hr.value = it }
        Vt2HrInput(vt2Hr.value) { vt2Hr.value = it }
        Lt1HrInput(lt1Hr.value) { lt1Hr.value = it }
        // These three inputs take the state holder itself and write it directly instead of using a
        // value and callback.
        Lt2HrInput(lt2Hr)
        FieldHrInput(fieldHr)
        FieldVo2Input(fieldVo2)
        // FTP uses the general CalibrationInput, with its label and unit given here.
        CalibrationInput("FTP", ftp.value, "watts") { ftp.value = it }
        CritPowerInput(cp.value) { cp.value = it }
        Button(
            onClick = calibrationSaveAction(vo2, maxHr, lt1Hr, lt2Hr, vt1Hr, vt2Hr, fieldHr, fieldVo2, ftp, cp) {
                // The store is saved before savedDay is set, so the subtitle shows the day of the
                // record just stored.
                store.save(it)
                savedDay = it.updatedAtDay
            },
        ) { Text(alvovelText("Save anchors", "Enregistrer les repères")) }
        Column(
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(Palette.surfaceRaised)
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(alvovelDisplayText(summary.label), color = Palette.textPrimary, style = AlvovelType.headline)
            Text(alvovelDisplayText(summary.detail), color = Palette.textSecondary, style = AlvovelType.subhead)
            Text(alvovelDisplayText(summary.nextStep), color = Palette.textSecondary, style = AlvovelType.caption)
            // Each insight gets two lines: the title, value and label, then its detail.
            insights.forEach { insight ->
                Text(
                    alvovelDisplayText("${insight.title}: ${insight.value} · ${insight.label}"),
                    color = Palette.textPrimary,
                    style = AlvovelType.body,
                )
                Text(alvovelDisplayText(insight.detail), color = Palette.textTertiary, style = AlvovelType.caption)
            }
        }
    }
}
