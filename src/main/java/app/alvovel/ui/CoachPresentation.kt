/*
 * Builds a label in the chosen language for a coach dose from its minutes range, zone cap and
 * strength intent, falling back to its summary.
 */
package app.alvovel.ui

import app.alvovel.analytics.CoachDose

internal fun coachDoseLabel(dose: CoachDose, language: AlvovelLanguage): String {
    // A range of 30..45 gives "30-45 min" and 30..30 gives "30 min".
    val duration = dose.durationMinutes?.let { minutes ->
        val range = if (minutes.first == minutes.last) "${minutes.first} min"
        else "${minutes.first}-${minutes.last} min"
        // Only the upper end of permittedZones is shown, and with no zones nothing is appended.
        range + dose.permittedZones?.last?.let { zone ->
            choose(language, " · up to Zone $zone", " · jusqu'à la zone $zone")
        }.orEmpty()
    }
    val strength = dose.strengthIntent?.let {
        choose(
            language,
            "strength: technical, stop before failure",
            "musculation : technique, arrêter avant l'échec",
        )
    }
    return listOfNotNull(duration, strength)
        .joinToString(" · ")
        .ifBlank {
            if (language == AlvovelLanguage.FRENCH) AlvovelFrenchDisplay.translate(dose.summary) else dose.summary
        }
}
