/*
 * Turns a readiness signal's label into lowercase text with US locale rules, so the device locale
 * does not change the result.
 */
package app.alvovel.ui

import app.alvovel.analytics.ReadinessEngine

import java.util.Locale

private val BodySignalLabel: (ReadinessEngine.Signal) -> CharSequence = { signal ->
  signal.label.lowercase(Locale.US)
}
