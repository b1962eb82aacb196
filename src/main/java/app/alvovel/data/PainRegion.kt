/*
 * Lists body regions for pain, each paired with a lowercase snake_case wireName string.
 */
package app.alvovel.data

enum class PainRegion(val wireName: String) {
    HEAD_NECK("head_neck"),
    SHOULDER_ARM("shoulder_arm"),
    CHEST_TORSO("chest_torso"),
    BACK("back"),
    HIP("hip"),
    KNEE("knee"),
    LOWER_LEG_FOOT("lower_leg_foot"),
}
