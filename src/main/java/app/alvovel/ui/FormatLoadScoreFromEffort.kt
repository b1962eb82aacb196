package app.alvovel.ui

import java.util.Locale

/** An Exertion value as the one-decimal load score shown beside the other Exertion readings. */
internal fun formatLoadScoreFromEffort(value: Double): String = String.format(Locale.US, "%.1f", value)
