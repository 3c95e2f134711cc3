/*
 * A thin layer between the screens and WatchlistDao: each suspend call forwards to the matching
 * DAO method, so callers must run them from a coroutine.
 */
package com.valterix.randomoviegenerator.db

import androidx.lifecycle.LiveData

import com.valterix.randomoviegenerator.model.WatchlistModel
import com.valterix.randomoviegenerator.service.WatchlistDao

class WatchlistRepository(private val watchlistDao: WatchlistDao) {

    /**
     * Read once when the repository is built; Room's LiveData emits again whenever the table
     * changes, so it needs no refresh.
     */
    val readAllData: LiveData<List<WatchlistModel>> = watchlistDao.readAllData()

    suspend fun addWatchlist(watchlistModel: WatchlistModel) {
        watchlistDao.addWatchlist(watchlistModel)
    }

    suspend fun deleteWatched(watchlistModel: WatchlistModel) {
        watchlistDao.deleteWatched(watchlistModel)
    }

    suspend fun deleteAll() {
        watchlistDao.deleteAll()
    }
}
