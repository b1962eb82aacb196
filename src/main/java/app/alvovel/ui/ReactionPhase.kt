package app.alvovel.ui

/**
 * Phases of a reaction test, declared in the order a run moves through.
 */
internal enum class ReactionPhase { INTRO, WAITING, GO, FEEDBACK, COMPLETE }
