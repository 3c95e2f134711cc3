/*
 * Holds shared key constants, an ImageView extension that loads images with Coil, and two
 * functions that turn lists of genre ids into comma-joined genre names.
 */
package com.valterix.randomoviegenerator.utils

import android.util.Log
import android.widget.ImageView

import coil.Coil
import coil.request.ImageRequest

import com.valterix.randomoviegenerator.model.MovieModel.MovieGenre
import com.valterix.randomoviegenerator.model.TvModel.TvGenres

import java.util.ArrayList

var IMAGE_BASE_URL = "https://image.tmdb.org/t/p/w300"

const val GENRES = "genres"

const val IMAGE = "image"
const val OVERVIEW = "overview"
const val ID = "id"
const val FROM_YEAR = "from_year"
const val TO_YEAR = "to_year"
const val GENRE = "genre"
const val CINS = "cins"
const val PAGE = "page"
const val VOTE_AVERAGE = "vote_average"
const val DISCOVER_AVERAGE = "discover_average"
const val TITLE = "title"

/**
 * The key is appended to the base with no separator, and a null key adds the text "null". The
 * request is enqueued asynchronously and sets the result on this view.
 */
fun ImageView.downloadUrl(imageKey: String?) {
    val url = IMAGE_BASE_URL + imageKey

    Coil.imageLoader(context).enqueue(
        ImageRequest.Builder(context)
            .data(url)
            .target(this)
            .build()
    )
}

/**
 * Scans every genre for each id, so names follow the order of genreIds and each match ends with a
 * comma. For example, ids [28, 12] matching Action and Adventure give "Action,Adventure,". A null
 * list on either side, or no match at all, gives an empty string.
 */
fun genreNameMaker(genreIds: ArrayList<Int>?, genres: ArrayList<MovieGenre>?): String {
    var genreNames = StringBuilder()
    genreIds?.forEach { genreId ->
        genres?.forEach { movieGenre ->
            if (movieGenre.genreId == genreId) {
                genreNames = genreNames.append(movieGenre.genreName).append(",")
            }
        }
    }
    Log.d("genreNameler", "genreNameMaker: $genreNames ")

    return genreNames.toString()

}

/**
 * Uses the same matching and output format as genreNameMaker, applied to TV genre objects.
 */
fun genreTvMaker(genreIds: ArrayList<Int>?, genres: ArrayList<TvGenres>?): String {
    var genreNames = StringBuilder()
    genreIds?.forEach { genreId ->
        genres?.forEach { movieGenre ->
            if (movieGenre.genreId == genreId) {
                genreNames = genreNames.append(movieGenre.genreName).append(",")
            }
        }
    }
    Log.d("genreNameler", "genreNameMaker: $genreNames ")

    return genreNames.toString()

}
