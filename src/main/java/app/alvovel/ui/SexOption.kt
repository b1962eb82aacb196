package app.alvovel.ui

/**
 * tag and label are kept apart, so the shown text can change without altering the tag.
 */
private data class SexOption(val tag: String, val label: String)
