package app.alvovel.ui

import app.alvovel.analytics.AdvancedCoach

/** Home profil kartı için profil özeti. */
data class HomeProfileSummary(
    val label: String,
    val detail: String,
    val hrMaxBpm: Int,
    val hrMaxAnchored: Boolean,
    val ageYears: Double = 30.0,
    val trainingGoal: AdvancedCoach.Goal = AdvancedCoach.Goal.GENERAL,
)
