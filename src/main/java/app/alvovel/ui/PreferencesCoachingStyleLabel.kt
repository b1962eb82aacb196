/*
 * Composable label that gets a CoachingStyle's text by passing its constant name to enumText.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

import app.alvovel.analytics.TransformationDomain

internal val PreferencesCoachingStyleLabel: @Composable (TransformationDomain.CoachingStyle) -> String = { enumText(it.name) }
