/*
 * Reduces a source truth metric to its label for text display.
 */
package app.alvovel.ui

import app.alvovel.data.SourceTruthMetric

private val SourceTruthLabelSelector: (SourceTruthMetric) -> CharSequence = { it.label }
