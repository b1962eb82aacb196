package app.alvovel.ui

/** Additive capacity receipt: the published value, its reconstructed lines, and confidence. */
data class CapacityReceiptUi(
    val publishedCapacity: Double,
    val reconstructedCapacity: Double,
    val lines: List<CapacityReceiptLine>,
    val confidenceScore: Int,
    val confidenceDetail: String,
    val modelVersion: Int,
    val hoursAwake: Double?,
    val sleepDebtMinutes: Double?,
    val sleepNeedHours: Double?,
    val napSleepMinutes: Double?,
    val coherent: Boolean,
)
