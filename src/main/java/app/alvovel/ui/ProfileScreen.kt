/*
 * Renders the profile screen (an identity header, rows leading to data sources, the account dialog
 * and settings) and the account dialog itself. ProfileScreen reads the cloud session and prefs and
 * hands AlvovelAccountDialog a set of callbacks. Most of these launch a coroutine in the screen's
 * scope that runs an account helper and then calls the dialog's done lambda, with null or a
 * message. The dialog sets its own busy flag and clears its message slot before each call, and
 * done resets them. A session change shows up on screen only after accountRevision is incremented,
 * which makes the remembered session read again.
 */
package app.alvovel.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Storage
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import app.alvovel.cloud.AlvovelCloudAccount
import kotlinx.coroutines.launch

/**
 * Profile hub. Identity header (name from AlvovelPrefs, email from the cloud
 * session), a Connections section routing to the Data Sources hub, an Account
 * section that opens the sign-in / reset / account dialog, and a row routing
 * to Settings.
 */
@Composable
fun ProfileScreen(
    vm: AppViewModel,
    onOpenDataSources: () -> Unit,
    onOpenSettings: () -> Unit,
) {
    // The context is passed to the session lookup, the prefs lookup and every account helper
    // launched below.
    val context = LocalContext.current
    val cloudScope = rememberCoroutineScope()
    // The revision is kept both as a state object and as a delegated var. Helpers that run in
    // coroutines get the object so they can bump it after async work, while local lambdas use the
    // var.
    val accountRevisionState = remember { mutableStateOf(0) }
    var accountRevision by accountRevisionState
    // The remember call is keyed on the revision, so the session is read once and reused across
    // recompositions until the revision changes. For example, sign-out moves the revision from 0
    // to 1, and the next composition calls current again.
    val cloudSession = remember(accountRevision) { AlvovelCloudAccount.current(context) }
    val prefs = remember { AlvovelPrefs.of(context) }
    // A missing, empty or blank name falls back to the default. For example, "  " becomes
    // "Athlete".
    val name = prefs.getString("alvovel.profile.name", null)?.takeIf { it.isNotBlank() } ?: "Athlete"
    // This stored email is not shown in the header. It only seeds the dialog's email field and
    // serves as the fallback email when a restore applies the cloud profile.
    val email = prefs.getString("alvovel.profile.email", "") ?: ""
    // The object form is passed to helpers so a coroutine can close the dialog once its work
    // completes.
    val showAccountState = remember { mutableStateOf(false) }
    var showAccount by showAccountState

    Column(
        Modifier.fillMaxSize().background(Color.Transparent).verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Identity header
        Column(
            Modifier.fillMaxWidth().padding(top = 8.dp, bottom = 6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Box(
                Modifier.size(76.dp).clip(CircleShape).background(Color(0xA80A1726))
                    .border(2.dp, Color(0xFF58E4C8).copy(alpha = 0.65f), CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Icon(Icons.Filled.Person, contentDescription = null, modifier = Modifier.size(42.dp),
                    tint = Color.White.copy(alpha = 0.8f))
            }
            Spacer(Modifier.height(10.dp))
            Text(alvovelDisplayText(name), color = Color.White, style = AlvovelType.title2)
            // The header shows the session's email, or "Local body model" when there is no session
            // or its email is blank.
            Text(alvovelDisplayText(cloudSession?.email?.takeIf { it.isNotBlank() } ?: "Local body model"),
                color = Color.White.copy(alpha = 0.56f), style = AlvovelType.caption)
        }

        SectionLabel("CONNECTIONS")
        ProfileRow(Icons.Filled.Storage, "Data Sources",
            "Your bands & where each metric comes from", onOpenDataSources)

        SectionLabel("ACCOUNT")
        // The icon and title depend only on whether a session exists. The subtitle picks one of
        // four cases: verified session, unverified session, no session with cloud configured, and
        // no session without it.
        ProfileRow(
            icon = if (cloudSession != null) Icons.Filled.Cloud else Icons.Filled.CloudOff,
            title = if (cloudSession != null) "Cloud account" else "Sign in",
            subtitle = if (cloudSession != null && cloudSession.emailVerified) {
                "Account sync is active for settled daily summaries"
            } else if (cloudSession != null) "Verify your email to enable account sync"
            else if (AlvovelCloudAccount.configured) "Restore an account created during Alvovel setup"
            else "Local-only mode in this build"
        ) { showAccount = true }
        ProfileRow(Icons.Filled.Settings, "Settings", "Units, profile & scoring", onOpenSettings)
    }

    // The dialog shows while showAccount is true. Sign-out, account deletion and a completed
    // sign-in or verification close it; the revision bump re-reads the session.
    if (showAccount) {
        // The dialog receives plain values captured in this composition, so it reflects a session
        // change only after the revision bump recomposes this screen.
        AlvovelAccountDialog(
            sessionEmail = cloudSession?.email,
            emailVerified = cloudSession?.emailVerified == true,
            configured = AlvovelCloudAccount.configured,
            initialEmail = email,
            onDismiss = { showAccount = false },
            onSignOut = {
                AlvovelCloudAccount.clear(context)
                accountRevision++
                showAccount = false
            },
            onDeleteAccount = { done ->
                cloudScope.launch { runAccountDeletion(context, done, accountRevisionState, showAccountState) }
            },
            onAuthenticate = { register, typedEmail, typedPassword, done ->
                cloudScope.launch {
                    // The same dialog button path serves register and sign-in, and only the
                    // boolean picks the call.
                    runAccountSignIn(register, context, typedEmail, typedPassword, done, prefs, vm, accountRevisionState, showAccountState)
                }
            },
            onResetPassword = { typedEmail, done ->
                cloudScope.launch { sendPasswordReset(context, typedEmail, done) }
            },
            onRefreshVerification = { done ->
                cloudScope.launch {
                    // After the refresh, the session is read again directly, because cloudSession
                    // still holds the value captured before the refresh. The premium entitlement
                    // is refreshed only when that fresh read reports a verified email.
                    refreshAccountAndDownloadProfile(context, done, accountRevisionState, vm, showAccountState)
                    if (AlvovelCloudAccount.current(context)?.emailVerified == true) {
                        vm.refreshCloudPremiumEntitlement()
                    }
                }
            },
            onResendVerification = { done ->
                cloudScope.launch { resendVerificationEmail(context, done) }
            },
            onRestoreRecent = { done -> cloudScope.launch { restoreRecentDailySummaries(context, vm, done) } },
            onRestore = { done ->
                cloudScope.launch {
                    // On success, the restore applies the entitlement and the profile first, then
                    // today's summary or the trend backfill. On failure, the exception's localized
                    // message is reported, or a fixed fallback when that message is null.
                    AlvovelCloudAccount.restore(context)
                        .onSuccess { snapshot ->
                            vm.applyCloudPremiumEntitlement(snapshot.entitlement)
                            // The profile is applied with the session email when a session exists,
                            // otherwise with the stored profile email.
                            applyCloudProfile(context, vm, snapshot.profile, cloudSession?.email ?: email)
                            // Only summaries whose localDate equals today's LocalDate string
                            // count, and among several the largest updatedAtEpochMs wins. For
                            // example, two entries for today with 100 and 200 apply the 200 one.
                            // When none match today, today is not applied, and the whole list goes
                            // to backfillCloudTrends instead.
                            val todaySummary = snapshot.dailySummaries
                                .filter {
                                    it.localDate == java.time.LocalDate.now().toString()
                                }
                                .maxByOrNull { it.updatedAtEpochMs }
                            if (todaySummary != null) vm.applyCloudDailySummary(todaySummary)
                            else vm.backfillCloudTrends(snapshot.dailySummaries)
                            // Null reports success; the dialog turns it into the "Cloud profile
                            // restored." notice.
                            done(null as String?)
                        }
                        .onFailure { done(it.localizedMessage ?: "Cloud restore failed.") }
                }
            }
        )
    }
}

/**
 * The section heading is inset 4dp so it lines up with the rounded cards below it.
 */
@Composable private fun SectionLabel(text: String) {
    Text(alvovelDisplayText(text), Modifier.padding(start = 4.dp, top = 6.dp),
        color = Color.White.copy(alpha = 0.52f), style = AlvovelType.overline)
}

/**
 * The whole card is the click target. The clip comes before clickable so the ripple stays inside
 * the rounded shape, and the padding comes after so the padded area still responds to taps.
 */
@Composable private fun ProfileRow(
    icon: androidx.compose.ui.graphics.vector.ImageVector, title: String, subtitle: String, onClick: () -> Unit
) {
    Box(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(Color(0xB0081727))
            .border(1.dp, Color.White.copy(alpha = 0.12f), RoundedCornerShape(8.dp))
            .clickable(onClick = onClick).padding(14.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(38.dp).clip(CircleShape).background(Color(0xFF58E4C8).copy(alpha = 0.13f)),
                contentAlignment = Alignment.Center
            ) { Icon(icon, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color(0xFF72E6BC)) }
            Spacer(Modifier.width(12.dp))
            // The weight gives the text column all the remaining width, which keeps the chevron
            // pinned to the trailing edge whatever the text length.
            Column(Modifier.weight(1f)) {
                Text(alvovelDisplayText(title), color = Color.White, style = AlvovelType.headline)
                Text(alvovelDisplayText(subtitle), color = Color.White.copy(alpha = 0.54f), style = AlvovelType.caption)
            }
            Icon(Icons.Filled.ChevronRight, contentDescription = null, modifier = Modifier.size(22.dp),
                tint = Color.White.copy(alpha = 0.38f))
        }
    }
}

/**
 * Both account text fields share these colors, so a change here restyles email and password
 * together.
 */
@Composable private fun accountFieldColors(): TextFieldColors =
    OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        focusedBorderColor = Color(0xFF58E4C8),
        unfocusedBorderColor = Color.White.copy(alpha = 0.20f),
        cursorColor = Color(0xFF72E6BC),
        focusedLabelColor = Color(0xFF72E6BC),
        unfocusedLabelColor = Color.White.copy(alpha = 0.52f)
    )

/**
 * The dialog has three modes: a signed-in session (split by whether the email is verified), cloud
 * not configured, and a sign-in form. Every async action follows the same pattern: set busy, clear
 * the message, call the callback, and in done reset busy and show whatever came back.
 */
@Composable private fun AlvovelAccountDialog(
    sessionEmail: String?,
    emailVerified: Boolean,
    configured: Boolean,
    initialEmail: String,
    onDismiss: () -> Unit,
    onSignOut: () -> Unit,
    onDeleteAccount: ((String?) -> Unit) -> Unit,
    onAuthenticate: (Boolean, String, String, (String?) -> Unit) -> Unit,
    onResetPassword: (String, (String?) -> Unit) -> Unit,
    onRefreshVerification: ((String?) -> Unit) -> Unit,
    onResendVerification: ((String?) -> Unit) -> Unit,
    onRestoreRecent: ((String?) -> Unit) -> Unit,
    onRestore: ((String?) -> Unit) -> Unit
) {
    // The email field is seeded once from initialEmail. Because remember has no key, later changes
    // to initialEmail do not overwrite what the user typed.
    var email by remember { mutableStateOf(initialEmail) }
    var password by remember { mutableStateOf("") }
    // Busy is kept as a state object because the label helpers and the delete action take the
    // object rather than the value.
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    // The message slot holds both errors and the restore success notice, and it is always drawn in
    // the rose color.
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val confirmDeleteState = remember { mutableStateOf(false) }
    var confirmDelete by confirmDeleteState
    // Outside taps and back presses are ignored while a call is in flight, so the dialog cannot be
    // dismissed before done runs.
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = {
            Text(alvovelDisplayText(if (sessionEmail != null) "Alvovel cloud account" else "Sign in"),
                color = Color.White)
        },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                if (sessionEmail != null) {
                    Text(sessionEmail, style = AlvovelType.subhead, color = Color.White)
                    Text(alvovelDisplayText("Alvovel stores compact settled daily summaries for future account continuity. Local data remains the offline source."),
                        color = Color.White.copy(alpha = 0.68f), style = AlvovelType.caption)
                    // An unverified session offers only a resend. A verified one offers the two
                    // restore actions instead.
                    if (!emailVerified) {
                        Text(alvovelDisplayText("Verify the link sent to your email before account sync begins."),
                            color = Palette.metricAmber, style = AlvovelType.caption)
                        TextButton(
                            enabled = !busy,
                            onClick = {
                                busy = true
                                error = null
                                onResendVerification {
                                    busy = false
                                    error = it
                                }
                            },
                        ) { ResendButtonLabel(busyState)(this) }
                    } else {
                        TextButton(
                            enabled = !busy,
                            onClick = {
                                busy = true
                                error = null
                                onRestore {
                                    busy = false
                                    // Unlike the other actions, a null result here is not left
                                    // blank but replaced with a success notice.
                                    error = it ?: "Cloud profile restored."
                                }
                            },
                        ) { Text("Restore cloud profile") }
                        TextButton(
                            enabled = !busy,
                            onClick = {
                                busy = true
                                error = null
                                onRestoreRecent {
                                    busy = false
                                    // For the recent restore, a null result just leaves the
                                    // message slot empty.
                                    error = it
                                }
                            },
                        ) { RestoreButtonLabel(busyState)(this) }
                    }
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End,
                        verticalAlignment = Alignment.Top) {
                        // Sign-out skips the busy pattern. It runs synchronously in the caller,
                        // clears the account, bumps the revision and closes the dialog.
                        TextButton(enabled = !busy, onClick = onSignOut) { Text("Sign out") }
                        // This only opens the confirmation dialog below; no deletion happens on
                        // this tap.
                        TextButton(enabled = !busy, onClick = { confirmDelete = true }) {
                            Text("Delete account", color = Palette.metricRose)
                        }
                    }
                } else if (!configured) {
                    Text(alvovelDisplayText("Cloud accounts are not configured in this build. Alvovel remains fully local."),
                        color = Color.White.copy(alpha = 0.68f))
                } else {
                    // Both fields are disabled while busy, so the values passed to an in-flight
                    // call cannot be edited under it.
                    OutlinedTextField(email, { email = it }, enabled = !busy,
                        label = { Text("Email") }, singleLine = true, colors = accountFieldColors())
                    OutlinedTextField(password, { password = it }, enabled = !busy,
                        visualTransformation = PasswordVisualTransformation(),
                        label = { Text("Password") }, singleLine = true, colors = accountFieldColors())
                    Text(alvovelDisplayText("Your Alvovel account protects provider access and restores your body profile. Passwords are handled by Google Identity Platform and never stored by Alvovel."),
                        color = Color.White.copy(alpha = 0.52f), style = AlvovelType.caption)
                }
                // Any non-null message is shown under the content, whichever action produced it.
                error?.let { Text(alvovelDisplayText(it), color = Palette.metricRose, style = AlvovelType.caption) }
            }
        },
        confirmButton = {
            if (sessionEmail != null && !emailVerified) {
                // The confirm slot follows the same modes as the content. An unverified session
                // gets the verification check, a verified one gets Close, a configured sign-in
                // form gets Sign in, and an unconfigured build gets no confirm button at all.
                Button(
                    enabled = !busy,
                    onClick = {
                        busy = true
                        error = null
                        onRefreshVerification {
                            busy = false
                            error = it
                        }
                    },
                ) { VerifiedButtonLabel(busyState)(this) }
            } else if (sessionEmail != null) {
                // Close is not gated on busy, unlike the outside-tap dismissal.
                TextButton(onClick = onDismiss) { Text("Close") }
            } else if (configured) {
                Button(
                    enabled = !busy,
                    onClick = {
                        busy = true
                        error = null
                        onAuthenticate(false, email, password) {
                            busy = false
                            error = it
                        }
                    },
                ) { SignInButtonLabel(busyState)(this) }
            }
        },
        dismissButton = {
            Row {
                // Password reset and account creation appear only on the sign-in form of a
                // configured build. Reset sends just the typed email; the password is ignored.
                if (sessionEmail == null && configured) {
                    TextButton(
                        enabled = !busy,
                        onClick = {
                            busy = true
                            error = null
                            onResetPassword(email) {
                                busy = false
                                error = it
                            }
                        },
                    ) { Text("Forgot password") }
                    TextButton(
                        enabled = !busy,
                        onClick = {
                            busy = true
                            error = null
                            onAuthenticate(true, email, password) {
                                busy = false
                                error = it
                            }
                        },
                    ) { with(AlvovelAccountButtonLabel("Create account")) { invoke() } }
                }
                // Cancel is always present and disabled while busy, so every mode can close the
                // dialog once idle.
                TextButton(onClick = onDismiss, enabled = !busy) { Text("Cancel") }
            }
        },
        containerColor = Color(0xFF071321),
    )
    // The confirmation shares busy and the message slot with the main dialog. It closes when the
    // delete call succeeds and stays open on a failure.
    if (confirmDelete) {
        // The confirmation is drawn after the main dialog and guarded in the same way. Its
        // dismissal is blocked while busy, and deleteAccountAction builds the click handler from
        // the shared busy, message and confirm states.
        AlertDialog(
            onDismissRequest = { if (!busy) confirmDelete = false },
            title = { Text("Delete your Alvovel cloud account?", color = Color.White) },
            text = {
                Text("Your cloud account and its synced data will be removed.",
                    color = Color.White.copy(alpha = 0.68f))
            },
            confirmButton = {
                Button(
                    enabled = !busy,
                    onClick = deleteAccountAction(onDeleteAccount, busyState, errorState, confirmDeleteState),
                ) { DeleteButtonLabel(busyState) }
            },
            dismissButton = { TextButton(onClick = confirmDeleteDismiss(confirmDeleteState), enabled = !busy) { Text("Cancel") } },
            containerColor = Color(0xFF071321),
        )
    }
}
