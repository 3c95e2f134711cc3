/*
 * Declares the Retrofit movie endpoints as paths relative to whichever base URL MovieApiClient
 * built the proxy with. Each path already carries the key parameter in its query string, and
 * Retrofit appends the @Query arguments after it. @Path values replace the braced segment.
 */
package com.valterix.randomoviegenerator.service

import com.valterix.randomoviegenerator.model.MovieModel.Credits
import com.valterix.randomoviegenerator.model.MovieModel.Genres
import com.valterix.randomoviegenerator.model.MovieModel.MovieResult
import com.valterix.randomoviegenerator.model.MovieModel.VideoResult

import io.reactivex.rxjava3.core.Single

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MovieService {

    @GET("upcoming?api_key=YOUR_TMDB_API_KEY")
    fun getUpcoming(
        @Query("language") lang: String, @Query("page") page: Int, @Query("region") region: String
    ): Single<MovieResult>

    @GET("now_playing?api_key=YOUR_TMDB_API_KEY")
    fun getNowPlaying(
        @Query("language") lang: String, @Query("page") page: Int, @Query("region") region: String
    ): Single<MovieResult>

    /**
     * movieId fills the {movieId} segment, so under the movie/ base an id of 550 requests
     * movie/550/videos.
     */
    @GET("{movieId}/videos?api_key=YOUR_TMDB_API_KEY")
    fun getMovieTrailer(
        @Path("movieId") movieId: Int, @Query("language") language: String
    ): Single<VideoResult>

    @GET("{movieId}/credits?api_key=YOUR_TMDB_API_KEY")
    fun getCredits(
        @Path("movieId") movieId: Int, @Query("language") language: String
    ): Single<Credits>

    /**
     * Each argument maps to one query name: inclusive lower and upper bounds on the primary
     * release date, and a lower bound on the vote average.
     */
    @GET("movie?api_key=YOUR_TMDB_API_KEY")
    fun getRandomMovie(
        @Query("language") lang: String,
        @Query("page") page: Int,
        @Query("primary_release_date.gte") dateFrom: String,
        @Query("primary_release_date.lte") dateTo: String,
        @Query("vote_average.gte") rating: String,
        @Query("with_genres") genres: String
    ): Single<MovieResult>

    @GET("week?api_key=YOUR_TMDB_API_KEY")
    fun getWeeklyMovie(
        @Query("language") language: String
    ): Single<MovieResult>

    @GET("list?api_key=YOUR_TMDB_API_KEY")
    fun getGenreMovie(
        @Query("language") lang: String
    ): Single<Genres>


}
