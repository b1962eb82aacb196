package app.alvovel.ui

/** The whole number typed in [raw], held to min..max; null when nothing valid is typed. */
fun boundedInt(raw: String, min: Int, max: Int): Int? = raw.trim().toIntOrNull()?.coerceIn(min, max)
