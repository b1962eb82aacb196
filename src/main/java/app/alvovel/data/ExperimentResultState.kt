/*
 * Lists the verdicts a personal experiment result can reach.
 */
package app.alvovel.data

enum class ExperimentResultState { FORMING, UNCERTAIN, LIKELY_HELPED, LIKELY_HURT, NO_MEANINGFUL_DIFFERENCE }
