package app.alvovel.ui

/**
 * tag and label are kept apart, so the shown text can change without altering the tag.
 */
internal data class SexOption(val tag: String, val label: String)

/** The sex choices of the Settings profile form; the first is shown when the stored tag matches none. */
internal val SEX_OPTIONS = listOf(SexOption("male", "Male"), SexOption("female", "Female"), SexOption("nonbinary", "Other"))
