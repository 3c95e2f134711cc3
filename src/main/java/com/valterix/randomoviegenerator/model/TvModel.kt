/*
 * Defines the Gson-mapped shapes of TV JSON: a paged result list of shows, a genre list and a
 * credits cast list. Each field takes the JSON key named in its annotation. TvModel only groups
 * these classes.
 */
package com.valterix.randomoviegenerator.model

import com.google.gson.annotations.SerializedName

class TvModel {

    /**
     * page and totalPages come from the same response, so a caller can tell whether more pages
     * exist.
     */
    data class TvResult(
        @SerializedName("page")
        var page: Int,
        @SerializedName("total_pages")
        var totalPages: Int,
        @SerializedName("results")
        var results: ArrayList<Tv>
    )

    /**
     * genres holds only numeric ids, which match TvGenres.genreId.
     */
    data class Tv (
        @SerializedName("id")
        var id: Int,
        @SerializedName("name")
        var name: String,
        @SerializedName("overview")
        var overview: String,
        @SerializedName("genre_ids")
        var genres: ArrayList<Int>,
        @SerializedName("poster_path")
        var image: String,
        @SerializedName("vote_average")
        var voteAverage: String,
        @SerializedName("original_language")
        var language: String,
        @SerializedName("original_name")
        var originalName: String
    )


    data class TvGenresResult (
        @SerializedName("genres")
        var genres: ArrayList<TvGenres>
    )

    data class TvGenres (
        @SerializedName("id")
        var genreId: Int,
        @SerializedName("name")
        var genreName: String
    )

    /**
     * Keeps only the cast list, and each TvCast keeps only the name.
     */
    data class TvCredits (
        @SerializedName("cast")
        var cast: ArrayList<TvCast>
    )

    data class TvCast (
        @SerializedName("name")
        var name: String
    )

}
