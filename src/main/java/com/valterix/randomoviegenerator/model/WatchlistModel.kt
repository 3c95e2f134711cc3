package com.valterix.randomoviegenerator.model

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
    var uid: Int = 0
}
