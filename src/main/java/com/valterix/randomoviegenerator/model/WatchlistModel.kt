package com.valterix.randomoviegenerator.model

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * watchId is unique, so adding a title that is already stored keeps the stored row.
 */
@Entity(tableName = "watchlist", indices = [Index(value = ["watchId"], unique = true)])
data class WatchlistModel (
    val watchId: Int,
    val name: String,
    val overview: String,
    val genres: String,
    val poster: String,
    val voteAverage: String,
    val type: String
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore uid.
     */
    @PrimaryKey(autoGenerate = true)
    var uid: Int = 0
}
