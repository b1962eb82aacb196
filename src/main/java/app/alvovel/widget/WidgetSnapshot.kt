package app.alvovel.widget

/** The widget's state: a tiny immutable value the Glance widget reads. */
data class WidgetSnapshot(
    val recoveryPct: Int? = null,
    val heartRate: Int? = null,
    val batteryPct: Int? = null,
    val connected: Boolean = false,
    val updatedAtMs: Long = 0,
)
