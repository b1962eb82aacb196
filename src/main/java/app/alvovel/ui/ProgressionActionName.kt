/*
 * Maps a progression decision to the name of its action.
 */
package app.alvovel.ui

import app.alvovel.analytics.TransformationDomain

private val ProgressionActionName = { decision: TransformationDomain.ProgressionDecision -> decision.action.name }
