package com.valterix.randomoviegenerator.model

import com.google.gson.annotations.SerializedName

/**
 * Groups the Gson-mapped movie payloads, in the same way as TvModel.
 */
class MovieModel {

    data class MovieResult(
        @SerializedName("page")
        var page: Int,
        @SerializedName("total_pages")
        var totalPages: Int,
        @SerializedName("results")
        var results: ArrayList<Movie>
    )

    data class Movie(
        @SerializedName("id")
        var id: Int,
        @SerializedName("title")
        var title: String,
        @SerializedName("overview")
        var overview: String,
        @SerializedName("genre_ids")
        var genres: ArrayList<Int>,
        @SerializedName("poster_path")
        var image: String,
        @SerializedName("vote_average")
        var voteAverage: String,
        @SerializedName("release_date")
        var releaseDate: String
    )

    data class Genres(
        @SerializedName("genres")
        var genres: ArrayList<MovieGenre>
    )

    /**
     * Every parameter has a default, so Gson builds it through the no-argument constructor and a
     * parsed genre keeps isSelected = true, which GeneratorRecyclerAdapter reads as "not chosen yet".
     */
    data class MovieGenre(
        @SerializedName("id")
        var genreId: Int = 0,
        @SerializedName("name")
        var genreName: String = "",
        var isSelected: Boolean = true
    )

    data class Credits(
        @SerializedName("cast")
        var cast: ArrayList<Cast>
    )

    data class Cast(
        @SerializedName("name")
        var name: String
    )

    data class VideoResult(
        @SerializedName("results")
        var results: ArrayList<Video>
    )

    data class Video(
        @SerializedName("key")
        var key: String,
        @SerializedName("name")
        var name: String
    )
}
