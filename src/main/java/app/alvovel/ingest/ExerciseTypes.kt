/*
 * Maps Health Connect exercise-type constants to the labels the app shows, and marks which types
 * take their distance from a route. NAMES keeps display order for lists, and byType is a lookup
 * map built from the same pairs. nameFor is the single lookup path, so a type missing from NAMES
 * gets the same label as the catch-all entry.
 */
package app.alvovel.ingest

import androidx.health.connect.client.records.ExerciseSessionRecord as R

/** Health Connect exercise types with their display names, "Other" last. */
object ExerciseTypes {
    /**
     * Each pair is a type constant and its label, in the order lists show them. byType and nameFor
     * are built from this list, so a new type only needs a pair here. If a constant appeared
     * twice, byType would keep only the later label, because toMap lets the last pair win.
     */
    val NAMES: List<Pair<Int, String>> = listOf(
        R.EXERCISE_TYPE_FOOTBALL_AMERICAN to "American Football",
        R.EXERCISE_TYPE_FOOTBALL_AUSTRALIAN to "Australian Football",
        R.EXERCISE_TYPE_BADMINTON to "Badminton",
        R.EXERCISE_TYPE_BASEBALL to "Baseball",
        R.EXERCISE_TYPE_BASKETBALL to "Basketball",
        R.EXERCISE_TYPE_BOOT_CAMP to "Boot Camp",
        R.EXERCISE_TYPE_BOXING to "Boxing",
        R.EXERCISE_TYPE_CALISTHENICS to "Calisthenics",
        R.EXERCISE_TYPE_CRICKET to "Cricket",
        R.EXERCISE_TYPE_BIKING to "Cycling",
        R.EXERCISE_TYPE_DANCING to "Dancing",
        R.EXERCISE_TYPE_ELLIPTICAL to "Elliptical",
        R.EXERCISE_TYPE_EXERCISE_CLASS to "Exercise Class",
        R.EXERCISE_TYPE_FENCING to "Fencing",
        R.EXERCISE_TYPE_FRISBEE_DISC to "Frisbee",
        R.EXERCISE_TYPE_GOLF to "Golf",
        R.EXERCISE_TYPE_GUIDED_BREATHING to "Guided Breathing",
        R.EXERCISE_TYPE_GYMNASTICS to "Gymnastics",
        R.EXERCISE_TYPE_HANDBALL to "Handball",
        R.EXERCISE_TYPE_HIGH_INTENSITY_INTERVAL_TRAINING to "HIIT",
        R.EXERCISE_TYPE_HIKING to "Hiking",
        R.EXERCISE_TYPE_ICE_HOCKEY to "Hockey",
        R.EXERCISE_TYPE_ICE_SKATING to "Ice Skating",
        R.EXERCISE_TYPE_BIKING_STATIONARY to "Indoor Cycling",
        R.EXERCISE_TYPE_MARTIAL_ARTS to "Martial Arts",
        R.EXERCISE_TYPE_STRETCHING to "Mobility & Stretching",
        R.EXERCISE_TYPE_SWIMMING_OPEN_WATER to "Open-Water Swim",
        R.EXERCISE_TYPE_PADDLING to "Paddling",
        R.EXERCISE_TYPE_PARAGLIDING to "Paragliding",
        R.EXERCISE_TYPE_PILATES to "Pilates",
        R.EXERCISE_TYPE_SWIMMING_POOL to "Pool Swim",
        R.EXERCISE_TYPE_RACQUETBALL to "Racquetball",
        R.EXERCISE_TYPE_ROCK_CLIMBING to "Rock Climbing",
        R.EXERCISE_TYPE_ROLLER_HOCKEY to "Roller Hockey",
        R.EXERCISE_TYPE_SKATING to "Roller Skating",
        R.EXERCISE_TYPE_ROWING to "Rowing",
        R.EXERCISE_TYPE_ROWING_MACHINE to "Rowing Machine",
        R.EXERCISE_TYPE_RUGBY to "Rugby",
        R.EXERCISE_TYPE_RUNNING to "Running",
        R.EXERCISE_TYPE_SAILING to "Sailing",
        R.EXERCISE_TYPE_SCUBA_DIVING to "Scuba Diving",
        R.EXERCISE_TYPE_SKIING to "Skiing",
        R.EXERCISE_TYPE_SNOWBOARDING to "Snowboarding",
        R.EXERCISE_TYPE_SNOWSHOEING to "Snowshoeing",
        R.EXERCISE_TYPE_SOCCER to "Soccer",
        R.EXERCISE_TYPE_SOFTBALL to "Softball",
        R.EXERCISE_TYPE_SQUASH to "Squash",
        R.EXERCISE_TYPE_STAIR_CLIMBING to "Stair Climbing",
        R.EXERCISE_TYPE_STAIR_CLIMBING_MACHINE to "Stair Climber",
        R.EXERCISE_TYPE_STRENGTH_TRAINING to "Strength Training",
        R.EXERCISE_TYPE_SURFING to "Surfing",
        R.EXERCISE_TYPE_TABLE_TENNIS to "Table Tennis",
        R.EXERCISE_TYPE_TENNIS to "Tennis",
        R.EXERCISE_TYPE_RUNNING_TREADMILL to "Treadmill Run",
        R.EXERCISE_TYPE_VOLLEYBALL to "Volleyball",
        R.EXERCISE_TYPE_WALKING to "Walking",
        R.EXERCISE_TYPE_WATER_POLO to "Water Polo",
        R.EXERCISE_TYPE_WEIGHTLIFTING to "Weightlifting",
        R.EXERCISE_TYPE_WHEELCHAIR to "Wheelchair Activity",
        R.EXERCISE_TYPE_YOGA to "Yoga",
        R.EXERCISE_TYPE_OTHER_WORKOUT to "Other",
    )

    /** Outdoor sports whose distance comes from a GPS route. */
    val DISTANCE_TYPES: Set<Int> = setOf(
        R.EXERCISE_TYPE_BIKING, R.EXERCISE_TYPE_HIKING, R.EXERCISE_TYPE_PADDLING,
        R.EXERCISE_TYPE_ROWING, R.EXERCISE_TYPE_RUNNING, R.EXERCISE_TYPE_SKATING,
        R.EXERCISE_TYPE_SKIING, R.EXERCISE_TYPE_SNOWSHOEING, R.EXERCISE_TYPE_SWIMMING_OPEN_WATER,
        R.EXERCISE_TYPE_WALKING, R.EXERCISE_TYPE_WHEELCHAIR,
    )

    /**
     * Built once when the object initializes. It must stay below NAMES, because object properties
     * initialize in declaration order, and above it NAMES would still be null.
     */
    private val byType = NAMES.toMap()

    /**
     * A type absent from NAMES, such as a newer platform constant, returns "Other", the same label
     * as EXERCISE_TYPE_OTHER_WORKOUT, so callers never get null.
     */
    fun nameFor(type: Int): String = byType[type] ?: "Other"
}
