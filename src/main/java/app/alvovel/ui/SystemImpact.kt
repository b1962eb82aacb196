/*
 * Private to this file; bundles a key, label, state text and display color.
 */
package app.alvovel.ui

import androidx.compose.ui.graphics.Color

private data class SystemImpact(val key: String, val label: String, val state: String, val color: Color)
