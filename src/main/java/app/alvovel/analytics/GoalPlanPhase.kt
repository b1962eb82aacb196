/*
 * Stages of a goal plan, declared from base through event week to completion.
 */
package app.alvovel.analytics

enum class GoalPlanPhase { BASE, BUILD, SPECIFIC, TAPER, EVENT_WEEK, COMPLETE }
