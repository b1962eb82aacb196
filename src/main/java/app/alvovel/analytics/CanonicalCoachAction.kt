package app.alvovel.analytics

/** The coach's single canonical call for a day, from most cautious to most demanding. */
enum class CanonicalCoachAction { WAIT_FOR_EVIDENCE, RECOVER, REDUCE, TRAIN_AS_PLANNED, PUSH }
