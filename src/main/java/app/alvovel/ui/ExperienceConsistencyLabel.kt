/*
 * Composable label that gets a Consistency's text by passing its constant name to enumText.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

import app.alvovel.analytics.TransformationDomain

internal val ExperienceConsistencyLabel: @Composable (TransformationDomain.Consistency) -> String = { enumText(it.name) }
