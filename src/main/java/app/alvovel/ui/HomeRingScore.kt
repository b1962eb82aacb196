package app.alvovel.ui

/** Home ring puanı: gösterilen metin, başlık ve halka ilerlemesi. */
data class HomeRingScore(
    val valueText: String,
    val caption: String,
    val progress: Float,
)
