package app.alvovel.data

/** RR interval without the synced flag. */
data class RrRow(val ts: Long, val rrMs: Int)
