/*
 * Lists the lifecycle states of a personal experiment.
 */
package app.alvovel.data

enum class ExperimentStatus { ACTIVE, PAUSED, COMPLETE }
