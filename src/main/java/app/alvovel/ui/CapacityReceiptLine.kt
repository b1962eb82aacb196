package app.alvovel.ui

/** One additive contribution in the capacity receipt. Impact is a signed percentage. */
data class CapacityReceiptLine(
    val component: CapacityReceiptComponent,
    val impact: Double,
)
