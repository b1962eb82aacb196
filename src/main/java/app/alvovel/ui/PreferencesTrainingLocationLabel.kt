/*
 * Composable label that gets a TrainingLocation's text by passing its constant name to enumText.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

import app.alvovel.analytics.TransformationDomain

internal val PreferencesTrainingLocationLabel: @Composable (TransformationDomain.TrainingLocation) -> String = { enumText(it.name) }
