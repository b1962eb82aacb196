/*
 * Declares availability plus suspending backup and delete-all operations, each returning a Result.
 */
package app.alvovel.ui

interface TransformationPhotoBackupProvider { val available: Boolean; suspend fun backUp(photos: List <TransformationPhoto>) : Result < Unit> ; suspend fun deleteAll() : Result < Unit> }
