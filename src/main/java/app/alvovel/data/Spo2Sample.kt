package app.alvovel.data

/** SpO2 ("blood oxygen") raw sample. */
data class Spo2Sample(
    val deviceId: String,
    val ts: Long,
    val red: Int,
    val ir: Int,
    val synced: Int = 0,
)
