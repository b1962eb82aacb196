package app.alvovel.ui

/**
 * Phases of a reaction test, declared in the order a run moves through; private, so only this file
 * can use it.
 */
private enum class ReactionPhase { INTRO, WAITING, GO, FEEDBACK, COMPLETE }
