/*
 * Lists the five domain constants an experiment can belong to.
 */
package app.alvovel.data

enum class ExperimentDomain { BEDTIME, CAFFEINE, HYDRATION, NUTRITION, TRAINING }
