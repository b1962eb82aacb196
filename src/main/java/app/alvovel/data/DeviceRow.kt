package app.alvovel.data

/** A known data source (strap, import provider or computed feed). */
data class DeviceRow(
    val id: String,
    val mac: String? = null,
    val name: String? = null,
    val firstSeen: Long? = null,
    val lastSeen: Long? = null,
)
