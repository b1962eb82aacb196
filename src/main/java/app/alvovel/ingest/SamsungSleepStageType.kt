/*
 * Names the five stage kinds a SamsungSleepStage can carry, including UNKNOWN.
 */
package app.alvovel.ingest

enum class SamsungSleepStageType { AWAKE, LIGHT, DEEP, REM, UNKNOWN }
