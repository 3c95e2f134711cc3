/*
 * Room data-access interface for the watchlist table. The suspend calls insert and delete rows,
 * and readAllData returns LiveData that Room re-queries whenever the table changes.
 */
package com.valterix.randomoviegenerator.service

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.valterix.randomoviegenerator.model.WatchlistModel

@Dao
interface WatchlistDao {
    /**
     * IGNORE keeps the existing row when a new one conflicts on a key, so adding a duplicate does
     * nothing.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun addWatchlist(watchlist: WatchlistModel)

    @Query("SELECT * FROM watchlist")
    fun readAllData(): LiveData<List<WatchlistModel>>

    @Delete
    suspend fun deleteWatched(watchlist: WatchlistModel)

    @Query("DELETE FROM watchlist")
    suspend fun deleteAll()

}
