/*
 * Four summary levels, declared in order from LEARNING to ELEVATED.
 */
package app.alvovel.ui

enum class SignalsSummaryLevel { LEARNING, STABLE, WATCH, ELEVATED }
