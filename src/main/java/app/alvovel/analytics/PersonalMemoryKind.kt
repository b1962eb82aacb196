package app.alvovel.analytics

/**
 * The kind of evidence a memory records.
 */
enum class PersonalMemoryKind {
    FACT,
    OBSERVATION,
    ASSOCIATION,
    EXPERIMENT,
    /**
     * A limit the user must work within.
     */
    CONSTRAINT,
    RETIRED_PATTERN,
}
