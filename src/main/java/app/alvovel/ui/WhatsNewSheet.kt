package app.alvovel.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val ReleaseText = Color(0xFFF4F8FC)

/**
 * The current release from [AppChangelog]: what Alvovel promises, and the release's changes behind
 * "What changed". Close and "Continue to Alvovel" both call [onDismiss].
 */
@Composable
fun WhatsNewSheet(onDismiss: () -> Unit) {
    val release = AppChangelog.releases.first()
    val showChanges = remember { mutableStateOf(false) }
    Column(
        Modifier.fillMaxWidth().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Text(alvovelDisplayText("What's new"), color = Palette.accent, style = AlvovelType.overline)
                Text(alvovelDisplayText(release.title), color = ReleaseText, style = AlvovelType.title2)
                Text(
                    alvovelText("Version ${release.version} · ${release.date}", "Version ${release.version} · ${release.date}"),
                    color = Palette.textTertiary, style = AlvovelType.captionNumber,
                )
            }
            IconButton(onClick = onDismiss) { ComposableSingletonsWhatsNewSheetKt.closeIcon() }
        }
        AppChangelog.expectations.forEach { expectation ->
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                Icon(expectation.icon, null, Modifier.size(20.dp), tint = Palette.accent)
                Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
                    Text(alvovelDisplayText(expectation.title), color = ReleaseText, style = AlvovelType.headline)
                    Text(alvovelDisplayText(expectation.body), color = Palette.textSecondary, style = AlvovelType.subhead)
                }
            }
        }
        TextButton(onClick = { showChanges.value = !showChanges.value }) { WhatChangedContent() }
        if (showChanges.value) {
            release.items.forEach { item ->
                Text("• ${alvovelDisplayText(item)}", color = Palette.textSecondary, style = AlvovelType.subhead)
            }
        }
        Button(
            onClick = onDismiss,
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Palette.accent, contentColor = Palette.surfaceBase),
        ) { ComposableSingletonsWhatsNewSheetKt.continueLabel(this) }
    }
}
