package app.alvovel.analytics

/** A snapshot of Alvovel's four scores. */
data class ShadowScoreSnapshot(
    val recovery: Double?,
    val sleep: Double?,
    val exertion: Double?,
    val capacity: Double?,
)
