package app.alvovel.ui

/** One live heart-rate reading: time in ms + bpm. */
data class LiveHrSample(val timeMs: Long, val bpm: Double)
