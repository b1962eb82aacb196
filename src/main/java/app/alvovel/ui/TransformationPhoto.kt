/*
 * Holds one photo record with its id, date, angle and path.
 */
package app.alvovel.ui

import java.time.LocalDate

data class TransformationPhoto(
    val id: String,
    val date: LocalDate,
    val angle: ProgressPhotoAngle,
    val path: String,
)
