/*
 * Composable label that gets an Experience's text by passing its constant name to enumText.
 */
package app.alvovel.ui

import androidx.compose.runtime.Composable

import app.alvovel.analytics.TransformationDomain

internal val ExperienceStepLabel: @Composable (TransformationDomain.Experience) -> String = { enumText(it.name) }
