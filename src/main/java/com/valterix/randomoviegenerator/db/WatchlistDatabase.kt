/*
 * Declares the Room database holding WatchlistModel rows at schema version 1 and hands out its
 * DAO. getDatabase builds it lazily on first use, and every later call returns that same instance.
 */
package com.valterix.randomoviegenerator.db

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.valterix.randomoviegenerator.model.WatchlistModel
import com.valterix.randomoviegenerator.service.WatchlistDao

@Database(entities = [WatchlistModel::class], version = 1, exportSchema = false)
abstract class WatchlistDatabase : RoomDatabase() {

    abstract fun watchlistDao(): WatchlistDao

    companion object {
        @Volatile
        private var INSTANCE: WatchlistDatabase? = null

        /**
         * One instance for the whole app, built on the application context.
         */
        fun getDatabase(context: Context): WatchlistDatabase {
            // The volatile read skips the lock once the database exists. The second check inside
            // synchronized stops two threads that both saw null from each building a database.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    WatchlistDatabase::class.java,
                    "watchlist_database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
