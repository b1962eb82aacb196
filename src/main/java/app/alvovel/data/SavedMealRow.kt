/*
 * Saved meal record: name, epoch-millisecond timestamps, and items stored as JSON text.
 */
package app.alvovel.data

data class SavedMealRow(
    val id: String,
    val name: String,
    val createdAtEpochMs: Long,
    val updatedAtEpochMs: Long,
    val itemsJson: String,
)
