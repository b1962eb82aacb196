package app.alvovel.data

/** Skin-temperature reading without the synced flag. */
data class SkinTempRow(val ts: Long, val raw: Int)
