/*
 * Four ordered evidence grades; ExperimentAnalysis starts at FORMING by default.
 */
package app.alvovel.data

enum class ExperimentEvidenceQuality { FORMING, LIMITED, MODERATE, STRONG }
