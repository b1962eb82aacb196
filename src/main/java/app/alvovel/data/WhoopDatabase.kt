/*
 * Keeps one Room database over alvovel.db for the process: get builds it on first use with
 * double-checked locking, and close drops it so the next get opens the file again.
 */
package app.alvovel.data

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase

/** Room database in alvovel.db; WhoopDatabase_Impl holds the schema. */
abstract class WhoopDatabase : RoomDatabase() {
    abstract fun whoopDao(): WhoopDao

    companion object {
        private const val NAME = "alvovel.db"

        @Volatile
        private var instance: WhoopDatabase? = null

        /**
         * The application context keeps the singleton from holding an Activity.
         */
        fun get(context: Context): WhoopDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, WhoopDatabase::class.java, NAME)
                .build()
                .also { instance = it }
        }

        /** Closes the open instance (e.g. before a backup restore replaces the file). */
        fun close() = synchronized(this) {
            instance?.close()
            instance = null
        }
    }
}
