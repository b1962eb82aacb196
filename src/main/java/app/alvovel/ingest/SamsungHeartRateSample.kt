package app.alvovel.ingest

/** One Samsung Health heart-rate sample. */
data class SamsungHeartRateSample(val ts: Long, val bpm: Int)
