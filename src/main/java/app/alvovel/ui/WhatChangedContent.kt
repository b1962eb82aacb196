/*
 * Places caption-styled change text, a 6 dp gap and a 15 dp open-in-new icon, start to end in the
 * calling Row.
 */
package app.alvovel.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun RowScope.WhatChangedContent() {
    // Text comes before the icon here, the reverse of UpdateAlvovelContent.
    Text(alvovelText("What changed", "Voir les changements"), style = AlvovelType.captionNumber)
    Spacer(Modifier.size(6.dp))
    // The auto-mirrored icon flips in right-to-left layouts, and its null content description
    // leaves the text as the only label.
    Icon(Icons.AutoMirrored.Filled.OpenInNew, null, Modifier.size(15.dp))
}
