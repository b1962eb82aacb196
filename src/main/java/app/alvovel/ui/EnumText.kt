package app.alvovel.ui

import androidx.compose.runtime.Composable

/** Display text of an enum constant name: "MOSTLY_SEATED" shows as "Mostly seated", translated. */
@Composable
fun enumText(name: String): String =
    alvovelDisplayText(name.lowercase().replace('_', ' ').replaceFirstChar { it.uppercase() })
