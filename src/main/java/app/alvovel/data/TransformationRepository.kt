/*
 * Stores onboarding state and workout plans through the DAO. One profile row holds either an
 * unfinished draft or a finished profile, and its onboardingComplete flag tells which. Plan rows
 * are numbered by version, and each new one is written with status active. Reads decode the JSON
 * payload with TransformationPersistenceCodec and return null when the row is missing, won't
 * decode or has a newer schema. The save and activate methods share one mutex, so each reads the
 * stored revision or version and writes the next one without another of these calls on this
 * instance running in between.
 */
package app.alvovel.data

import app.alvovel.analytics.TransformationDomain
import java.util.UUID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class TransformationRepository(private val dao: WhoopDao) {
    /**
     * Builds the repository from a database by taking its WhoopDao.
     */
    constructor(db: WhoopDatabase) : this(db.whoopDao())

    private val mutationMutex = Mutex()

    data class StoredProfile(
        val profile: TransformationDomain.Profile,
        val onboardingStep: Int,
        val onboardingComplete: Boolean,
        val updatedAtEpochMs: Long,
    )

    data class StoredPlan(
        val row: TransformationPlanRow,
        val plan: TransformationDomain.WorkoutPlan,
    )

    data class StoredDraft(
        val draft: TransformationDomain.OnboardingDraft,
        val onboardingStep: Int,
        val updatedAtEpochMs: Long,
    )

    /**
     * Returns null unless the row exists, is marked complete, decodes, and has schemaVersion at
     * most 2; an unfinished row is read through draft instead.
     */
    suspend fun profile(id: String = ACTIVE_PROFILE_ID): StoredProfile? {
        val row = dao.transformationProfile(id) ?: return null
        if (!row.onboardingComplete) return null
        val profile = TransformationPersistenceCodec.decodeProfile(row.payloadJson) ?: return null
        // Profiles written by a newer schema are ignored.
        if (profile.schemaVersion > 2) return null
        return StoredProfile(profile, row.onboardingStep, row.onboardingComplete, row.updatedAtEpochMs)
    }

    suspend fun draft(id: String = ACTIVE_PROFILE_ID): StoredDraft? {
        val row = dao.transformationProfile(id) ?: return null
        // A complete row holds a profile payload, not a draft, so it is never decoded as one.
        if (row.onboardingComplete) return null
        val draft = TransformationPersistenceCodec.decodeDraft(row.payloadJson) ?: return null
        return StoredDraft(draft, row.onboardingStep, row.updatedAtEpochMs)
    }

    suspend fun saveDraft(
        draft: TransformationDomain.OnboardingDraft,
        onboardingStep: Int,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): StoredDraft = mutationMutex.withLock {
        val current = dao.transformationProfile(ACTIVE_PROFILE_ID)
        // A completed profile is never overwritten by a later draft.
        if (current?.onboardingComplete == true) {
            // Nothing is written here. The result carries the passed draft, but with the stored
            // row's timestamp.
            return StoredDraft(draft, onboardingStep.coerceAtLeast(0), current.updatedAtEpochMs)
        }
        // The revision is the stored one plus 1, or 1 when no row exists; for example, a stored
        // revision of 4 gives 5.
        val revision = (current?.revision ?: 0) + 1
        dao.upsertTransformationProfile(
            TransformationProfileRow(
                id = ACTIVE_PROFILE_ID,
                schemaVersion = 2,
                revision = revision.coerceAtLeast(1),
                onboardingStep = onboardingStep.coerceAtLeast(0),
                onboardingComplete = false,
                updatedAtEpochMs = nowEpochMs,
                payloadJson = TransformationPersistenceCodec.encode(draft),
            )
        )
        StoredDraft(draft, onboardingStep.coerceAtLeast(0), nowEpochMs)
    }

    suspend fun saveProfile(
        profile: TransformationDomain.Profile,
        onboardingStep: Int,
        onboardingComplete: Boolean,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): StoredProfile = mutationMutex.withLock {
        // Unlike saveDraft, this looks up the row by the profile's own id, and it overwrites a
        // completed row too.
        val current = dao.transformationProfile(profile.id)
        val revision = (current?.revision ?: 0) + 1
        // The payload is encoded from this copy, so the JSON and the row columns agree on schema 2
        // and the new revision.
        val aligned = profile.copy(schemaVersion = 2, revision = revision.coerceAtLeast(1))
        dao.upsertTransformationProfile(
            TransformationProfileRow(
                id = aligned.id,
                schemaVersion = aligned.schemaVersion,
                revision = aligned.revision,
                onboardingStep = onboardingStep.coerceAtLeast(0),
                onboardingComplete = onboardingComplete,
                updatedAtEpochMs = nowEpochMs,
                payloadJson = TransformationPersistenceCodec.encode(aligned),
            )
        )
        StoredProfile(aligned, onboardingStep.coerceAtLeast(0), onboardingComplete, nowEpochMs)
    }

    /**
     * Returns null when there is no active row or when decodePlan rejects it.
     */
    suspend fun activePlan(): StoredPlan? = dao.activeTransformationPlan()?.let(::decodePlan)

    /**
     * Rows that decodePlan rejects are dropped, not returned as nulls.
     */
    suspend fun planHistory(): List<StoredPlan> = dao.transformationPlanHistory().mapNotNull(::decodePlan)

    suspend fun activatePlan(
        profile: TransformationDomain.Profile,
        plan: TransformationDomain.WorkoutPlan,
        reason: String,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): StoredPlan = mutationMutex.withLock {
        // Throws IllegalArgumentException before anything is written.
        require(plan.safetyDecision.unrestrictedPlanAllowed) {
            "An unrestricted plan cannot bypass its safety decision."
        }
        val row = TransformationPlanRow(
            id = UUID.randomUUID().toString(),
            schemaVersion = 1,
            profileId = profile.id,
            profileRevision = profile.revision,
            version = dao.latestTransformationPlanVersion() + 1,
            status = STATUS_ACTIVE,
            createdAtEpochMs = nowEpochMs,
            reason = reason.trim().take(1_000).ifBlank { plan.reason.take(1_000) },
            payloadJson = TransformationPersistenceCodec.encode(plan),
        )
        dao.activateTransformationPlan(row)
        StoredPlan(row, plan)
    }

    suspend fun deleteAll() {
        // Plans are cleared first, then profiles, in two separate DAO calls.
        dao.clearTransformationPlans()
        dao.clearTransformationProfiles()
    }

    private fun decodePlan(row: TransformationPlanRow): StoredPlan? {
        // Plans written by a newer schema are ignored.
        if (row.schemaVersion > 1) return null
        val plan = TransformationPersistenceCodec.decodePlan(row.payloadJson) ?: return null
        return StoredPlan(row, plan)
    }

    private companion object {
        /**
         * draft and saveDraft always use this id, while profile and saveProfile use it only as a
         * default.
         */
        const val ACTIVE_PROFILE_ID = "active"
        const val STATUS_ACTIVE = "active"
    }
}
