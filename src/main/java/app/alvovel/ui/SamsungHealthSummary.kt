/*
 * Runs the Samsung Health import and returns its summary.
 */
package app.alvovel.ui

import app.alvovel.data.ImportSummary

internal suspend fun AppViewModel.loadSamsungHealthSummary(): ImportSummary = importSamsungHealthNow()
