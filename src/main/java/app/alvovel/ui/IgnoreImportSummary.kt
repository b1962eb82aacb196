/*
 * A no-op callback that accepts an import summary and ignores it.
 */
package app.alvovel.ui

import app.alvovel.data.ImportSummary

internal val ignoreImportSummary: (ImportSummary) -> Unit = {}
