/*
 * Declares the Retrofit TV endpoints as paths relative to the base URLs chosen in TvApiClient. The
 * key is fixed in each query string, and the @Query arguments are appended after it.
 */
package com.valterix.randomoviegenerator.service

import com.valterix.randomoviegenerator.model.MovieModel.VideoResult
import com.valterix.randomoviegenerator.model.TvModel.TvCredits
import com.valterix.randomoviegenerator.model.TvModel.TvGenresResult
import com.valterix.randomoviegenerator.model.TvModel.TvResult

import io.reactivex.rxjava3.core.Single

import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface TvService {

    @GET("on_the_air?api_key=YOUR_TMDB_API_KEY")
    fun getTvOnTheAir(
        @Query("language") lang: String, @Query("page") page: Int
    ): Single<TvResult>

    /**
     * tvId replaces the {tvId} segment, and the result uses the same VideoResult type as the movie
     * trailer call.
     */
    @GET("{tvId}/videos?api_key=YOUR_TMDB_API_KEY")
    fun getTvTrailer(
        @Path("tvId") tvId: Int, @Query("language") language: String
    ): Single<VideoResult>

    @GET("{tvId}/credits?api_key=YOUR_TMDB_API_KEY")
    fun getTvCredits(
        @Path("tvId") tvId: Int, @Query("language") language: String
    ): Single<TvCredits>

    /**
     * The week and list paths also appear in MovieService; only the base URL of the calling proxy
     * tells them apart.
     */
    @GET("week?api_key=YOUR_TMDB_API_KEY")
    fun getTvWeekly(
        @Query("language") lang: String
    ): Single<TvResult>

    @GET("list?api_key=YOUR_TMDB_API_KEY")
    fun getGenreTv(
        @Query("language") lang: String
    ): Single<TvGenresResult>

}
