/*
 * Exposes the watchlist rows from the local database and forwards add, delete-one and delete-all
 * requests to a WatchlistRepository built from that database's DAO. Writes run on the IO
 * dispatcher inside viewModelScope, so they stay off the main thread and are cancelled if the
 * ViewModel is cleared first.
 */
package com.valterix.randomoviegenerator.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.valterix.randomoviegenerator.db.WatchlistDatabase
import com.valterix.randomoviegenerator.db.WatchlistRepository
import com.valterix.randomoviegenerator.model.WatchlistModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WatchlistViewModel(application: Application):AndroidViewModel(application) {

    val readAllData: LiveData<List<WatchlistModel>>

    private val repository : WatchlistRepository

    /**
     * repository must be assigned before readAllData reads from it. Both are vals, so this block
     * is the only place either one is assigned.
     */
    init {
        val watchlistDao = WatchlistDatabase.getDatabase(application).watchlistDao()
        repository = WatchlistRepository(watchlistDao)
        readAllData = repository.readAllData
    }

    /**
     * Returns at once and gives the caller no result or error signal. Any change can only be seen
     * through the repository.
     */
    fun addWatchlist(watchlistModel: WatchlistModel) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.addWatchlist(watchlistModel)
        }
    }

    fun deleteWatched(watchlistModel: WatchlistModel) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteWatched(watchlistModel)
        }
    }

    fun deleteAll(){
        viewModelScope.launch(Dispatchers.IO) {
            repository.deleteAll()
        }
    }


}
