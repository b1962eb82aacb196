package app.alvovel.data

import java.util.concurrent.atomic.AtomicLong

import org.json.JSONObject

class LifestyleEventStore(private val repository: WhoopRepository) {
  suspend fun save(event: LifestyleEvent, enqueueCloudMutation: Boolean = true) {
    // Rejects zero or negative times; the row timestamp and all range lookups depend on this
    // value.
    require(event.occurredAtEpochSec > 0) { "Lifestyle event needs a valid occurrence time." }
    val payload = encode(event)
    repository.insert(
      StreamBatch(
        events = listOf(
          EventEntry(
            ts = event.occurredAtEpochSec,
            kind = "$KIND_PREFIX${event.type.name.lowercase()}:${lifestyleEventKeySuffix(event.id)}",
            payloadJSON = payload.toString(),
          ),
        ),
      ),
      SOURCE_ID,
    )
    if (enqueueCloudMutation) {
      enqueueUpsert(event.id, payload.toString())
    }
  }

  suspend fun replace(event: LifestyleEvent, searchFromEpochSec: Long, searchToEpochSec: Long) {
    // Remove every row matching the id or the source record id, then save the
    // replacement.
    events(searchFromEpochSec, searchToEpochSec)
      .filter { row -> row.id == event.id || event.sourceRecordId?.let { source -> row.sourceRecordId == source } == true }
      .forEach { row -> delete(row) }
    // Saving queues one upsert, while each row removed above has already queued a delete.
    save(event)
  }

  /**
   * Rows whose payload fails to decode are dropped, and the result is ordered by occurrence time.
   */
  suspend fun events(fromEpochSec: Long, toEpochSec: Long): List<LifestyleEvent> =
    repository.recentEvents(SOURCE_ID, fromEpochSec, toEpochSec, limit = 20_000)
      .filter { it.kind.startsWith(KIND_PREFIX) }
      .mapNotNull { decode(it.payloadJSON) }
      .sortedBy { it.occurredAtEpochSec }

  suspend fun delete(event: LifestyleEvent, enqueueCloudMutation: Boolean = true) {
    // Queue the cloud delete before the local row is removed.
    if (enqueueCloudMutation) enqueueDelete(event.id)
    val prefix = "$KIND_PREFIX${event.type.name.lowercase()}:"
    // Looks only at rows at the event's exact timestamp; if no row there decodes to this id and
    // type, nothing is removed locally.
    val row = repository.events(SOURCE_ID, event.occurredAtEpochSec, event.occurredAtEpochSec, limit = 100)
      .firstOrNull { it.kind.startsWith(prefix) && decode(it.payloadJSON)?.id == event.id }
      ?: return
    repository.deleteEvent(SOURCE_ID, row.ts, row.kind)
  }

  suspend fun restore(event: LifestyleEvent) {
    // Drop the existing local copy at the same timestamp, then save again
    // without queueing a cloud mutation.
    events(event.occurredAtEpochSec, event.occurredAtEpochSec)
      .firstOrNull { it.id == event.id }
      ?.let { stale -> delete(stale, enqueueCloudMutation = false) }
    // Restoring local state must not produce outbox traffic.
    save(event, enqueueCloudMutation = false)
  }

  /** Removes every event in the window that carries this source record id. */
  suspend fun deleteBySourceRecordId(sourceRecordId: String, fromEpochSec: Long, toEpochSec: Long) {
    events(fromEpochSec, toEpochSec).filter { it.sourceRecordId == sourceRecordId }.forEach { delete(it) }
  }

  suspend fun removeFromCloud(eventId: String, fromEpochSec: Long, toEpochSec: Long) {
    // Server-change application is not a user mutation and must not echo back.
    events(fromEpochSec, toEpochSec).filter { it.id == eventId }.forEach { delete(it, enqueueCloudMutation = false) }
  }

  /** Queues the cloud delete even when no local row holds the event, then drops local rows. */
  suspend fun requestDelete(eventId: String, startTs: Long, endTs: Long) {
    enqueueDelete(eventId)
    removeFromCloud(eventId, startTs, endTs)
  }

  suspend fun enqueueBackfill(event: LifestyleEvent) {
    // Queues an upsert without writing a local row.
    enqueueUpsert(event.id, encode(event).toString())
  }

  suspend fun clearAll(enqueueCloudMutations: Boolean = false) {
    // Enqueue a delete per active row, each with its own mutation clock value.
    if (enqueueCloudMutations) {
      // Reads every stored lifestyle row from the earliest positive time, so each active event
      // gets a delete before the local rows go.
      events(1L, Long.MAX_VALUE).forEach { enqueueDelete(it.id) }
    }
    repository.deleteEvents(SOURCE_ID)
  }

  private suspend fun enqueueUpsert(eventId: String, payloadJson: String) {
    repository.upsertTimelineOutbox(
      TimelineOutboxRow(
        eventId = eventId,
        operation = "UPSERT",
        payloadJson = payloadJson,
        updatedAtEpochMs = mutationClock(),
      ),
    )
  }

  private suspend fun enqueueDelete(eventId: String) {
    repository.upsertTimelineOutbox(
      TimelineOutboxRow(
        eventId = eventId,
        operation = "DELETE",
        payloadJson = null,
        updatedAtEpochMs = mutationClock(),
      ),
    )
  }

  internal fun encode(event: LifestyleEvent): JSONObject = encodeLifestyleEvent(event)

  internal fun decode(raw: String): LifestyleEvent? = decodeLifestyleEvent(raw)

  companion object {
    const val SOURCE_ID = "alvovel-lifestyle"
    private const val KIND_PREFIX = "lifestyle:"

    const val CURRENT_SCHEMA_VERSION = 2

    // Last value handed out by mutationClock; keeps outbox timestamps strictly increasing.
    private val lastMutationMs = AtomicLong(0L)

    // Returns wall-clock millis, bumped past the last issued value when the clock repeats or moves
    // backwards, e.g. last 1000 and now 998 gives 1001. Retries until the compare-and-set wins, so
    // concurrent callers never get the same value.
    private fun mutationClock(): Long {
      while (true) {
        val previous = lastMutationMs.get()
        val next = maxOf(System.currentTimeMillis(), previous + 1L)
        if (lastMutationMs.compareAndSet(previous, next)) return next
      }
    }
  }
}
