/*
 * Records a chosen primary body-data source, the day it took effect and the source it replaced,
 * where a null primary means automatic ordering.
 */
package app.alvovel.data

data class BodySourcePolicy(
    val primarySourceId: String? = null,
    val epochStartDay: String? = null,
    val previousPrimarySourceId: String? = null,
) {
    val isAutomatic: Boolean
        get() = primarySourceId == null

    /**
     * The primary goes first and the rest keep their default order: with primary "b" and default
     * [a, b, c], the result is [b, a, c].
     */
    fun priority(defaultOrder: List<String>): List<String> {
        val primary = listOfNotNull(primarySourceId)
        return primary + defaultOrder.filter { it != primarySourceId }
    }

    companion object {
        val AUTO = BodySourcePolicy()
    }
}
