/*
 * Aliases of Palette text colours, so the settings forms follow any palette change.
 */
package app.alvovel.ui

/** Text colours of the settings forms. */
internal val SettingsTextPrimary = Palette.textPrimary
internal val SettingsTextSecondary = Palette.textSecondary
internal val SettingsTextTertiary = Palette.textTertiary
