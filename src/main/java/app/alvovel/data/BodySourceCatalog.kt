/*
 * Maps body source ids to fixed descriptors and answers display name, tier and launch-safety
 * questions about any id, listed or not. The descriptor list is the only data: byId indexes it
 * once when the object initializes, and descriptor() normalizes an id through
 * BodySourceIds.baseSource before looking it up. displayName, tier and publicLaunchSafe all build
 * on descriptor(), and each supplies its own fallback for an unknown id, so none of them returns
 * null. Only tier checks the computed suffix itself and lets it override the descriptor. Two id
 * sets name a group of sources apart from the descriptor list.
 */
package app.alvovel.data

/**
 * Static registry of known body sources. Lookups accept either a base id or its computed "-alvovel"
 * form, and both resolve to the same descriptor.
 */
object BodySourceCatalog {
    /**
     * Holds three ids, and each has a descriptor below, so lookups on them never reach the
     * fallback values.
     */
    val activeAndroidV1Sources: Set<String> = setOf(
        BodySourceIds.HEALTH_CONNECT,
        BodySourceIds.GOOGLE_HEALTH_FITBIT,
        BodySourceIds.SAMSUNG_HEALTH
    )

    /**
     * Holds the same ids as activeAndroidV1Sources without HEALTH_CONNECT, so it is a strict
     * subset. The left-out id is the HealthHub-tier source, while both remaining ids are
     * ProviderExport in their descriptors.
     */
    val activeAndroidV1DirectProviders: Set<String> = setOf(
        BodySourceIds.GOOGLE_HEALTH_FITBIT,
        BodySourceIds.SAMSUNG_HEALTH
    )

    /**
     * Each descriptor id is a base id, and none ends in the computed suffix, so every computed
     * variant reaches its base entry through baseSource. AUTO_DETECTED has no entry of its own and
     * resolves to the AUTO_DETECTED_BASE entry. Ids must stay unique, because byId keeps only the
     * last descriptor for a repeated id.
     */
    val descriptors: List<BodySourceDescriptor> = listOf(
        BodySourceDescriptor(
            id = BodySourceIds.CLOUD_ACCOUNT,
            displayName = "Alvovel account history",
            tier = BodySourceTier.Computed,
            publicLaunchSafe = true,
            description = "Compact settled summaries restored from the user's Alvovel account. Local wearable evidence always wins."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.LIVE_HEART_RATE,
            displayName = "Alvovel live heart rate",
            tier = BodySourceTier.Computed,
            publicLaunchSafe = true,
            description = "Standard Bluetooth Heart Rate Service samples captured during a live workout. Never used as an overnight wearable baseline."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.LOCAL_WORKOUTS,
            displayName = "Alvovel live workouts",
            tier = BodySourceTier.Computed,
            publicLaunchSafe = true,
            description = "Directly captured workout dose used as a non-duplicating floor until the selected wearable catches up."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.AUTO_DETECTED_BASE,
            displayName = "Alvovel activity detection",
            tier = BodySourceTier.Computed,
            publicLaunchSafe = true,
            description = "Conservative sustained-heart-rate candidates that remain unclassified until the user confirms the sport."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.STRAP,
            displayName = "Alvovel archive",
            tier = BodySourceTier.PrimaryStrap,
            publicLaunchSafe = false,
            description = "Private research adapter. Keep while developing, contain or remove before public launch."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.HEALTH_CONNECT,
            displayName = "Health Connect",
            tier = BodySourceTier.HealthHub,
            publicLaunchSafe = true,
            description = "Android health hub for supported watches, rings, phones, and health apps."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.GOOGLE_HEALTH_FITBIT,
            displayName = "Google Health API",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = true,
            description = "Official cloud/API connector once credentials and terms are approved."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.GARMIN,
            displayName = "Garmin",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = false,
            description = "Official/partner connector once Garmin Health API access is approved."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.OURA,
            displayName = "Oura",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = false,
            description = "Official Oura cloud connector for ring-derived vitals, sleep, and activity."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.POLAR,
            displayName = "Polar",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = false,
            description = "Official Polar AccessLink style connector for workouts and heart data."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.WITHINGS,
            displayName = "Withings",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = false,
            description = "Official Withings connector for body metrics, sleep, and daily activity."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.SAMSUNG_HEALTH,
            displayName = "Samsung Health",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = true,
            description = "Official Samsung Health Data SDK lane; its attributed direct records outrank Health Connect copies."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.WHOOP_OFFICIAL,
            displayName = "Official wearable API",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = false,
            description = "Launch-safe wearable lane only through the official API and user authorization."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.APPLE_HEALTH,
            displayName = "Apple Health export",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = false,
            description = "User-provided Apple Health export or future iOS bridge."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.NUTRITION,
            displayName = "Nutrition",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = true,
            description = "Food, macro, weight, and nutrition context imported or logged by the user."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.LIFTING,
            displayName = "Strength log",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = true,
            description = "Strength sessions and training-volume context."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.JOURNAL,
            displayName = "Alvovel journal",
            tier = BodySourceTier.ProviderExport,
            publicLaunchSafe = true,
            description = "User-entered mood, symptoms, notes, and subjective readiness context."
        ),
        BodySourceDescriptor(
            id = BodySourceIds.BODY_MODEL,
            displayName = "Alvovel body model",
            tier = BodySourceTier.Computed,
            publicLaunchSafe = true,
            description = "Alvovel's merged, source-neutral view of the user's body signals."
        )
    )

    /**
     * This must stay below descriptors. Object properties initialize from top to bottom, so
     * placing it above the list would index a list that is still null and fail on first access to
     * the object.
     */
    private val byId = descriptors.associateBy { it.id }

    /**
     * Strips the computed suffix before lookup, so "oura-alvovel" finds the Oura descriptor.
     * AUTO_DETECTED resolves to AUTO_DETECTED_BASE the same way.
     */
    fun descriptor(id: String): BodySourceDescriptor? = byId[BodySourceIds.baseSource(id)]

    /**
     * An unknown id falls back to the id exactly as passed, suffix included, so an unlisted
     * "x-alvovel" shows as "x-alvovel". A computed known id such as computed(NUTRITION) shows its
     * base name, "Nutrition".
     */
    fun displayName(id: String): String = descriptor(id)?.displayName ?: id

    /**
     * Any computed id reports Computed, even when its base source has another tier. For example,
     * "health-connect-alvovel" is Computed, not HealthHub.
     */
    fun tier(id: String): BodySourceTier =
        when {
            // This is checked before the descriptor lookup, so the suffix wins. An id that is
            // neither computed nor listed, such as "x", falls to ProviderExport.
            // AUTO_DETECTED_BASE also reports Computed, but through its descriptor rather than
            // this branch.
            BodySourceIds.isComputed(id) -> BodySourceTier.Computed
            else -> descriptor(id)?.tier ?: BodySourceTier.ProviderExport
        }

    /**
     * Unknown ids default to true. Computed ids take their base entry's flag through descriptor():
     * computed(STRAP) resolves to the STRAP entry and reports false, while an unlisted "x-alvovel"
     * reports true.
     */
    fun publicLaunchSafe(id: String): Boolean = descriptor(id)?.publicLaunchSafe ?: true
}
