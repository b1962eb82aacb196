package app.alvovel.ble

import java.util.UUID

/**
 * A GATT characteristic to read, identified by its service and characteristic
 * UUIDs, together with a label for the value.
 */
internal data class DiagnosticRead(
    val serviceUuid: UUID,
    val characteristicUuid: UUID,
    val label: String,
)
