/*
 * Renders the owner diagnostics screen from a snapshot read once on entry and again on each
 * Reload. Until the first read finishes, only the header and the Reload button appear. Each
 * published daily model is audited against the previous one, and the latest failure stays visible.
 * Turning on the onboarding preview replaces the whole screen until it is dismissed. The member
 * tools set their busy flag before launching their coroutine and hand the flag, along with the
 * message state, to the helper that does the work.
 */
package app.alvovel.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import app.alvovel.analytics.ProspectiveValidationEngine
import app.alvovel.analytics.ShadowModelComparison
import app.alvovel.cloud.AlvovelAdminUser
import app.alvovel.data.SourceTruthMetric
import app.alvovel.ingest.GoogleHealthTempDiscoveryResult
import kotlinx.coroutines.launch

/**
 * Owner diagnostics: the snapshot's sections (today, publication, body model, exertion lanes,
 * sources, Google, Health Connect, Samsung, source truth, cloud parity, coach and prospective
 * validation, calibration, shadow rollout, surface QA, temperature probe) and the owner's member
 * tools. Reached only past the founder check in OwnerToolsRouteContent.
 */
@Composable
internal fun AlvovelDiagnosticsScreen(viewModel: AppViewModel) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Null until the first read completes, and the screen shows "Reading diagnostics..." while it
    // stays null.
    val snapshot = remember { mutableStateOf<AlvovelDiagnosticSnapshot?>(null) }
    val publicationSurfaceObservations = remember { mutableStateOf<List<PublicationSurfaceObservation>>(emptyList()) }
    val googleSyncRunning = remember { mutableStateOf(false) }
    val googleSyncMessage = remember { mutableStateOf<String?>(null) }
    val showShadowReviewRows = remember { mutableStateOf(false) }
    val shadowCopyMessage = remember { mutableStateOf<String?>(null) }
    val shadowReportToSave = remember { mutableStateOf<String?>(null) }
    // An empty string means no save has reported yet, so no message line is drawn.
    val shadowSaveMessage = remember { mutableStateOf("") }
    val tempProbe = remember { mutableStateOf<GoogleHealthTempDiscoveryResult?>(null) }
    val tempProbeRunning = remember { mutableStateOf(false) }
    val grantEmail = remember { mutableStateOf("") }
    val grantMessage = remember { mutableStateOf("") }
    val grantBusy = remember { mutableStateOf(false) }
    val adminUsers = remember { mutableStateOf<List<AlvovelAdminUser>>(emptyList()) }
    val adminUsersBusy = remember { mutableStateOf(false) }
    val showOnboardingPreview = remember { mutableStateOf(false) }
    val publication = viewModel.dailyModelPublication.collectAsState()
    // At first composition there is no earlier publication, so the current one is audited against
    // itself.
    val publicationAudit = remember { mutableStateOf(DailyModelPublicationAuditor.audit(publication.value, publication.value.dayKey, publication.value, System.currentTimeMillis() / 1_000L)) }
    val lastRejectedPublicationAudit = remember { mutableStateOf<DailyPublicationCoherenceAudit?>(null) }
    // Saves only when the user picked a target and a report was staged in shadowReportToSave
    // beforehand. A cancelled picker returns a null uri and nothing is written.
    val saveShadowReportLauncher = rememberLauncherForActivityResult(ActivityResultContracts.CreateDocument("application/json")) { uri ->
        val report = shadowReportToSave.value
        if (uri != null && report != null) scope.launch { saveShadowReport(context, uri, report, shadowSaveMessage) }
    }

    // Keyed on Unit, so it reads once per entry into composition; later reads come only from the
    // Reload button.
    LaunchedEffect(Unit) { reloadAlvovelDiagnosticsScreen(context, viewModel, snapshot, publicationSurfaceObservations) }
    // Each newly published model is audited against the one before it; a rejected one stays shown.
    val previous = remember { mutableStateOf(publication.value) }
    // Runs whenever the publication value changes. The previous value is replaced only after the
    // audit, which keeps each audit comparing the new model with the one before it instead of with
    // itself.
    LaunchedEffect(publication.value) {
        val audit = DailyModelPublicationAuditor.audit(publication.value, publication.value.dayKey, previous.value, System.currentTimeMillis() / 1_000L)
        publicationAudit.value = audit
        // A passing audit does not clear the stored rejection, so the last failure stays on
        // screen.
        if (!audit.passed) lastRejectedPublicationAudit.value = audit
        previous.value = publication.value
    }

    if (showOnboardingPreview.value) {
        // The dismiss callback is remembered, so the same instance survives recompositions while
        // the preview is showing.
        AlvovelOnboarding(onFinished = remember { OnboardingPreviewDismiss(showOnboardingPreview) }, previewMode = true)
        return
    }
    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("DIAGNOSTICS", color = Palette.textSecondary, style = AlvovelType.overline)
        Text("Alvovel Diagnostics", color = Palette.textPrimary, style = AlvovelType.title2)
        Button(onClick = { scope.launch { reloadAlvovelDiagnosticsScreen(context, viewModel, snapshot, publicationSurfaceObservations) } }) {
            Text("Reload")
        }
        val current = snapshot.value
        if (current == null) {
            Text("Reading diagnostics...", color = Palette.textSecondary, style = AlvovelType.footnote)
            // Ends the column early, so no section renders before a snapshot exists.
            return@Column
        }
        DiagnosticSection("Today") { TodaySummaryContent(current) }
        // These helpers return section content that is then invoked with the section's
        // ColumnScope.
        DiagnosticSection("Publication") { DiagnosticStateContent(publication, publicationAudit, lastRejectedPublicationAudit)(this) }
        DiagnosticSection("Final body model") { DiagnosticBodyRows(current)(this) }
        DiagnosticSection("Exertion lanes") { DiagnosticEffortRows(current)(this) }
        DiagnosticSection("Sources") { SnapshotSourcesContent(current)(this) }
        DiagnosticSection("Google Health") {
            // Receives the snapshot and the surface-observation states so its sync action can
            // reload the screen afterwards.
            DiagnosticCardContent(current, googleSyncRunning, viewModel, googleSyncMessage, scope, context, snapshot, publicationSurfaceObservations)
        }
        DiagnosticSection("Health Connect") { HealthConnectRowsContent(current) }
        DiagnosticSection("Samsung Health") { SamsungRowsContent(current) }
        DiagnosticSection("Source truth") { SourceTruthContent(current) }
        DiagnosticSection("Cloud parity") { CloudParityContent(current)(this) }
        DiagnosticSection("Coach validation") { DiagnosticCardContent(current)(this) }
        DiagnosticSection("Prospective validation") { ProspectiveValidationRows(current)(this) }
        DiagnosticSection("Personal calibration") { PersonalCalibrationCardContent(current) }
        DiagnosticSection("Shadow rollout") {
            ShadowRolloutCardContent(current, showShadowReviewRows, context, shadowCopyMessage, saveShadowReportLauncher, shadowReportToSave)
            if (shadowSaveMessage.value.isNotBlank()) Text(shadowSaveMessage.value, color = Palette.textSecondary, style = AlvovelType.footnote)
        }
        DiagnosticSection("Surface QA") {
            // The QA summary is recomputed from the current observations on every composition.
            SurfaceQaContent(summarizePublicationSurfaceQa(publicationSurfaceObservations.value), publicationSurfaceObservations, context)(this)
        }
        DiagnosticSection("Temperature sources") {
            TempProbeContent(tempProbe.value, tempProbeRunning.value, scope, context, { tempProbe.value = it }, { tempProbeRunning.value = it })
        }
        DiagnosticSection("Onboarding") { OnboardingPreviewCard(showOnboardingPreview)(this) }
        DiagnosticSection("Members") {
            OutlinedTextField(
                value = grantEmail.value,
                onValueChange = { grantEmail.value = it },
                label = { Text("Member email") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Grants run for either 30 or 365 days. Both buttons stay disabled while a grant
                // runs or the email is blank, and busy is set before launching, so a second tap
                // cannot start another grant.
                listOf(30, 365).forEach { days ->
                    OutlinedButton(
                        enabled = !grantBusy.value && grantEmail.value.isNotBlank(),
                        onClick = {
                            grantBusy.value = true
                            scope.launch { grantPremiumFromScreen(context, days, grantEmail, grantMessage, grantBusy) }
                        },
                    ) { Text("Grant $days days") }
                }
            }
            // Follows the same busy guard as the grants, and its result or error appears in the
            // shared grant message line.
            OutlinedButton(
                enabled = !adminUsersBusy.value,
                onClick = {
                    adminUsersBusy.value = true
                    scope.launch { loadAdminUsers(context, adminUsers, grantMessage, adminUsersBusy) }
                },
            ) { Text("Load members") }
            if (grantMessage.value.isNotBlank()) Text(grantMessage.value, color = Palette.textSecondary, style = AlvovelType.footnote)
            // Premium members show their tier and expiry, with "no end" when there is no expiry;
            // all others show "free".
            adminUsers.value.forEach { user ->
                DiagnosticRow(user.email, if (user.premiumActive) "${user.premiumTier} · ${user.premiumExpiresAt ?: "no end"}" else "free")
            }
        }
    }
}

internal fun setShowOnboardingPreview(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
private fun DiagnosticSection(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Every section is a rounded raised panel with a headline title and 4 dp between children.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Palette.surfaceRaised).padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        Text(title, color = Palette.textPrimary, style = AlvovelType.headline)
        content()
    }
}

/** One source-truth metric: its final value and winner, then each candidate source's value. */
@Composable
internal fun DiagnosticMetricRow(metric: SourceTruthMetric) {
    // A blank winner label reads "no winner". Each candidate's decision is shown as its enum name,
    // lowercased with underscores turned into spaces.
    DiagnosticRow(metric.label, "${metric.finalValue} · ${metric.winnerLabel.ifBlank { "no winner" }} · ${metric.confidence}")
    metric.candidates.forEach { candidate ->
        Text("  ${candidate.sourceLabel}: ${candidate.value} · ${candidate.decision.name.lowercase().replace('_', ' ')}", color = Palette.textSecondary, style = AlvovelType.caption)
    }
}

/** The prospective validation state as a reader sees it. */
internal fun validationStateLabel(validation: ProspectiveValidationEngine.Summary): String = when (validation.state) {
    // The when is exhaustive over the four states, so a new state needs a label here before this
    // compiles.
    ProspectiveValidationEngine.State.FORMING -> "Forming"
    ProspectiveValidationEngine.State.NOT_BETTER_THAN_BASELINE -> "Not better than personal average"
    ProspectiveValidationEngine.State.PROMISING -> "Promising"
    ProspectiveValidationEngine.State.ESTABLISHED -> "Established"
}

/** One stored shadow comparison: day, lane, the two actions and what changed. */
@Composable
internal fun ShadowComparisonReview(row: ShadowModelComparison, verifiedDay: Boolean) {
    // A day that is not verified gets an "unverified" suffix after the disposition.
    DiagnosticRow(row.day, "${row.disposition.name.lowercase().replace('_', ' ')}${if (verifiedDay) "" else " · unverified"}")
    // When no change classes are recorded, the row reads "no change class".
    Text(
        "${row.baselineModel} ${row.baselineAction.name.lowercase()} → ${row.candidateModel} ${row.candidateAction.name.lowercase()} · " +
            row.changeClasses.joinToString { it.name.lowercase() }.ifBlank { "no change class" },
        color = Palette.textSecondary,
        style = AlvovelType.caption,
    )
    // Each issue is drawn as its own caption in the warning color.
    row.issues.forEach { Text(it, color = Palette.statusWarning, style = AlvovelType.caption) }
}
