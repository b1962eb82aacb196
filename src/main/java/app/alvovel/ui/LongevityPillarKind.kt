package app.alvovel.ui

/**
 * Private to this file, so only code here can name these kinds.
 */
private enum class LongevityPillarKind { CARDIO, AUTONOMIC, SLEEP }
