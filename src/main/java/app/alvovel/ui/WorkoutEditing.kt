/*
 * Sorts a row's source string into a WorkoutSource, tidies sport names for display, hides
 * auto-detected rows that overlap dismissal markers, and keeps captured metrics when a row is
 * rewritten over the same span. Manual entries pass through normalizeManualSport to get one label,
 * then buildManualRow range-checks every field and builds a row with source "manual". Dismissal
 * depends on classify, so only rows whose source ends in "-alvovel" can be hidden.
 */
package app.alvovel.ui

import app.alvovel.data.DismissedWorkout
import app.alvovel.data.WorkoutRow

object WorkoutEditing {

    val commonSports: List<String> = listOf(
        "Running", "Treadmill Run", "Walking", "Cycling", "Indoor Cycling",
        "Strength Training", "Weightlifting", "Swimming", "HIIT", "Yoga",
        "Hiking", "Trampoline",
    )

    val relabelSports: List<String> = listOf(
        "Aerobics", "American Football", "Badminton", "Baseball", "Basketball",
        "Boot Camp", "Boxing", "Calisthenics", "Circuit Training", "Cricket",
        "CrossFit", "Curling", "Dancing", "Elliptical", "Exercise Class",
        "Fencing", "Frisbee", "Gardening", "Golf", "Gymnastics",
        "Handball", "Hiking", "HIIT", "Hockey", "Horseback Riding",
        "Indoor Cycling", "Indoor Walking", "Ice Skating", "Jump Rope", "Kayaking",
        "Kickboxing", "Kitesurfing", "Martial Arts", "Mixed Cardio", "Mobility & Stretching",
        "Mountain Biking", "Open-Water Swim", "Paddling", "Paragliding", "Pilates",
        "Pool Swim", "Racquetball", "Rock Climbing", "Roller Skating", "Rowing",
        "Rowing Machine", "Rugby", "Running", "Sailing", "Scuba Diving",
        "Skateboarding", "Skiing", "Snowboarding", "Snowshoeing", "Soccer",
        "Softball", "Squash", "Stair Climber", "Strength Training", "Surfing",
        "Table Tennis", "Tennis", "Trail Running", "Treadmill Run", "Trampoline",
        "Volleyball", "Walking", "Water Polo", "Weightlifting", "Wheelchair Activity",
        "Windsurfing", "Yoga", "Other Workout",
    )

    /**
     * Case-insensitive because the source is lowercased first: "Manual" gives MANUAL and
     * "Run-Alvovel" gives DETECTED, while "manual " with a trailing space falls through to APPLE.
     */
    fun classify(source: String): WorkoutSource {
        val s = source.lowercase()
        return when {
            // Checked first, so a source ending "-alvovel" is DETECTED even if it contains "whoop";
            // anything unmatched counts as APPLE.
            s.endsWith("-alvovel") -> WorkoutSource.DETECTED
            s == "manual" -> WorkoutSource.MANUAL
            s == "lifting" -> WorkoutSource.LIFTING
            s.contains("whoop") -> WorkoutSource.WHOOP
            else -> WorkoutSource.APPLE
        }
    }

    /**
     * Maps the raw "detected" label to "Activity" and splits a single camel-case word; empty names
     * and names already holding a space come back unchanged.
     */
    fun displaySport(sport: String): String {
        if (sport == "detected") return "Activity"
        return if (sport.isNotEmpty() && !sport.contains(" ")) {
            val sb = StringBuilder()
            var prev: Char? = null

            // Runs of capitals stay together, so "HIIT" is unchanged while "TreadmillRun" becomes
            // "Treadmill Run".
            sport.forEach { char ->
                // Insert a space where an uppercase character follows a
                // non-uppercase one, e.g. "LegDay" -> "Leg Day".
                if (prev != null && char.isUpperCase() && !prev!!.isUpperCase()) {
                    sb.append(' ')
                }
                sb.append(char)
                prev = char
            }
            sb.toString()
        } else {
            sport
        }
    }

    fun isDismissed(row: WorkoutRow, markers: List<DismissedWorkout>): Boolean {
        // Only auto-detected rows (source ending "-alvovel") can be dismissed; other sources always
        // pass through.
        if (classify(row.source) != WorkoutSource.DETECTED) return false
        if (markers.isEmpty()) return false
        // Overlap is on time alone with exclusive ends: a row 100–200 matches a marker 150–300 but
        // not one 200–300 that only touches its end; the marker's device id is not compared.
        return markers.any { row.startTs < it.endTs && it.startTs < row.endTs }
    }

    /**
     * The marker covers exactly this row's span, so isDismissed will hide it and any other
     * detected row overlapping it.
     */
    fun dismissedMarker(row: WorkoutRow): DismissedWorkout =
        DismissedWorkout(row.deviceId, row.startTs, row.endTs)

    fun filterDismissed(rows: List<WorkoutRow>, markers: List<DismissedWorkout>): List<WorkoutRow> {
        // With no markers the same list instance is returned, not a filtered copy.
        if (markers.isEmpty()) return rows
        return rows.filter { !isDismissed(it, markers) }
    }

    /**
     * When the new row covers exactly the old span, max HR, strain, distance, zones, notes and
     * route come from old, even where old holds null; a null old or any change to start or end
     * returns the new row as given.
     */
    fun preservingCaptured(row: WorkoutRow, old: WorkoutRow?): WorkoutRow {
        if (old == null) return row

        return if (old.startTs == row.startTs && old.endTs == row.endTs) {
            row.copy(
                maxHr = old.maxHr,
                strain = old.strain,
                distanceM = old.distanceM,
                zonesJSON = old.zonesJSON,
                notes = old.notes,
                routePolyline = old.routePolyline,
            )
        } else {
            row
        }
    }

    /**
     * Returns null rather than throwing for any invalid input, so a null result means the entry
     * was rejected.
     */
    fun buildManualRow(
        deviceId: String,
        startSeconds: Long,
        durationMin: Int,
        sport: String,
        avgHr: Int?,
        energyKcal: Double?,
        distanceM: Double? = null,
        nowSeconds: Long = System.currentTimeMillis() / 1000,
    ): WorkoutRow? {
        // Duration must be 1 to 1440 minutes, at most one full day.
        if (durationMin <= 0 || durationMin > 24 * 60) return null

        val normalizedSport = normalizeManualSport(sport)
        if (normalizedSport.isEmpty()) return null
        // Start must be positive and not later than nowSeconds; a start equal to now is accepted.
        if (startSeconds > nowSeconds || startSeconds <= 0) return null

        // Optional values are checked only when supplied, each range inclusive: avgHr 25..250,
        // energyKcal 0 to 20,000, distanceM 0 to 1,000,000.
        if (avgHr != null && avgHr !in 25..250) return null
        if (energyKcal != null && (energyKcal < 0.0 || energyKcal > 20_000.0)) return null
        if (distanceM != null && (distanceM < 0.0 || distanceM > 1_000_000.0)) return null

        // End is start plus the duration in seconds, e.g. start 1000 with 30 minutes ends at 2800,
        // and the same 1800 seconds is passed again as a Double.
        return WorkoutRow(
            deviceId,
            startSeconds,
            startSeconds + durationMin * 60L,
            normalizedSport,
            "manual",
            durationMin * 60.0,
            energyKcal,
            avgHr,
            null,
            null,
            distanceM,
            null,
            null,
            null,
        )
    }

    // Maps free-text sport names onto canonical labels; unknown names are kept as typed.
    internal fun normalizeManualSport(raw: String): String {
        // Trims and collapses whitespace runs, so "  indoor   bike " becomes "indoor bike"; blank
        // input returns "", which buildManualRow rejects.
        val normalized = raw.trim()
            .replace(Regex("\\s+"), " ")
            .takeIf { it.isNotEmpty() } ?: return ""

        val lower = normalized.lowercase()
        // The first matching branch wins and tests are substrings anywhere in the text, so "indoor
        // jog" becomes Treadmill Run before the general run rule and "jogging" matches "jog".
        return when {
            lower.contains("treadmill") ||
                (lower.contains("indoor") &&
                    (lower.contains("run") || lower.contains("jog"))) -> "Treadmill Run"
            lower.contains("trail") && (lower.contains("run") || lower.contains("jog")) -> "Trail Running"
            lower.contains("run") || lower.contains("jog") -> "Running"
            lower.contains("walk") -> "Walking"
            lower.contains("hike") || (lower.contains("trail") && !(lower.contains("run") || lower.contains("jog"))) -> "Hiking"
            lower.contains("mountain") && (lower.contains("bike") || lower.contains("cycl")) -> "Mountain Biking"
            lower.contains("spin") ||
                ((lower.contains("stationary") || lower.contains("indoor")) &&
                    (lower.contains("bike") || lower.contains("cycle") || lower.contains("cycling"))) -> "Indoor Cycling"
            lower.contains("bike") || lower.contains("cycle") || lower.contains("cycling") || lower.contains("ride") -> "Cycling"
            lower.contains("elliptical") -> "Elliptical"
            lower.contains("stair") || lower.contains("stepmill") -> "Stair Climber"
            // "indoor row" and "rowing machine" give Rowing Machine; plain "rowing" falls to
            // Rowing below.
            lower.contains("rower") ||
                (lower.contains("row") && (lower.contains("machine") || lower.contains("erg") || lower.contains("indoor"))) -> "Rowing Machine"
            lower.contains("row") -> "Rowing"
            (lower.contains("pool") && lower.contains("swim")) -> "Pool Swim"
            lower.contains("open") && lower.contains("swim") -> "Open-Water Swim"
            lower.contains("swim") -> "Pool Swim"
            lower.contains("trampoline") || lower.contains("trampolining") || lower.contains("rebounder") -> "Trampoline"
            lower.contains("jump rope") || lower.contains("skipping rope") -> "Jump Rope"
            lower.contains("hiit") || lower.contains("interval") -> "HIIT"
            lower.contains("crossfit") -> "CrossFit"
            lower.contains("calisthen") || lower.contains("bodyweight") -> "Calisthenics"
            lower.contains("weight") || lower.contains("lifting") ||
                lower.contains("barbell") || lower.contains("dumbbell") -> "Weightlifting"
            lower.contains("strength") || lower.contains("gym") || lower.contains("resistance") -> "Strength Training"
            lower.contains("stretch") || lower.contains("mobility") -> "Mobility & Stretching"
            lower.contains("yoga") -> "Yoga"
            lower.contains("pilates") -> "Pilates"
            // Unmatched text returns trimmed and space-collapsed but with its casing kept, e.g.
            // "curling" stays "curling".
            lower.contains("box") -> "Boxing"
            else -> normalized
        }
    }
}
