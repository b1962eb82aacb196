/*
 * Converts lifestyle events to and from JSON and derives a short storage key suffix from an event
 * id. Encoding writes every field. Decoding is lenient about optional fields but returns null when
 * anything required is missing or invalid. Each round trip goes through the type's enum name, so
 * decoding depends on the stored names still existing.
 */
package app.alvovel.data

import java.security.MessageDigest
import org.json.JSONObject

/**
 * The type is stored by its enum name. Attribute keys are inserted in sorted order into a nested
 * object.
 */
internal fun encodeLifestyleEvent(event: LifestyleEvent): JSONObject = JSONObject()
    .put("schemaVersion", event.schemaVersion)
    .put("id", event.id)
    .put("type", event.type.name)
    .put("occurredAtEpochSec", event.occurredAtEpochSec)
    .put("recordedAtEpochSec", event.recordedAtEpochSec)
    .put("label", event.label)
    .put("amount", event.amount)
    .put("unit", event.unit)
    .put("source", event.source)
    .put("sourceRecordId", event.sourceRecordId)
    .put("evidenceKind", event.evidenceKind)
    .put(
        "attributes",
        JSONObject().apply {
            event.attributes.toSortedMap().forEach { (key, value) -> put(key, value) }
        },
    )

/**
 * All failures become null: a missing id, an unknown type name, malformed JSON, or a non-positive
 * occurrence time (via check).
 */
internal fun decodeLifestyleEvent(raw: String): LifestyleEvent? = runCatching {
    val json = JSONObject(raw)
    val attributes = buildMap {
        val object_ = json.optJSONObject("attributes")
        if (object_ != null) {
            val keys = object_.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Attribute values that are blank or the literal text "null" are dropped rather
                // than kept as empty entries.
                object_.optString(key)
                    .takeIf { it.isNotBlank() && it != "null" }
                    ?.let { put(key, it) }
            }
        }
    }
    LifestyleEvent(
        id = json.getString("id"),
        type = LifestyleEventType.valueOf(json.getString("type")),
        occurredAtEpochSec = json.getLong("occurredAtEpochSec")
            .also { check(it > 0) { "Invalid occurrence time" } },
        recordedAtEpochSec = json.optLong("recordedAtEpochSec", json.getLong("occurredAtEpochSec")),
        label = json.optString("label").takeIf { it.isNotBlank() && it != "null" },
        amount = json.optDouble("amount")
            .takeIf { json.has("amount") && !json.isNull("amount") && it.isFinite() },
        unit = json.optString("unit").takeIf { it.isNotBlank() && it != "null" },
        source = json.optString("source", "manual"),
        sourceRecordId = json.optString("sourceRecordId")
            .takeIf { it.isNotBlank() && it != "null" },
        evidenceKind = json.optString("evidenceKind", "reported"),
        schemaVersion = json.optInt("schemaVersion", 1).coerceIn(1, LIFESTYLE_EVENT_SCHEMA_VERSION),
        attributes = attributes,
    )
}.getOrNull()

private const val LIFESTYLE_EVENT_SCHEMA_VERSION = 2

/**
 * Hashes the UTF-8 id with SHA-256 and keeps the first 8 bytes as 16 lowercase hex characters. The
 * same id always gives the same suffix.
 */
internal fun lifestyleEventKeySuffix(eventId: String): String {
    val digest = MessageDigest.getInstance("SHA-256").digest(eventId.toByteArray())
    return digest.take(8).joinToString("") { "%02x".format(it) }
}
