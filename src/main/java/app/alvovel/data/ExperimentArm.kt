/*
 * Lists the two arms, USUAL and CHANGE, that experiment data is split between.
 */
package app.alvovel.data

enum class ExperimentArm { USUAL, CHANGE }
