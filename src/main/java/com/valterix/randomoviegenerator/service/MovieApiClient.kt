/*
 * Wraps the movie endpoints of the remote API in plain methods that return RxJava Singles. Four
 * Retrofit proxies of the same MovieService interface are built, each on a different base path
 * (movie, discover, trending movie and genre movie). A relative path in MovieService resolves
 * correctly only when called through the proxy whose base it was written for. Most methods fill in
 * the shared default language, page and region; only getRandomMovie and getGenres take values from
 * the caller. No request is sent until a caller subscribes to the returned Single.
 */
package com.valterix.randomoviegenerator.service

import com.valterix.randomoviegenerator.model.MovieModel.Credits
import com.valterix.randomoviegenerator.model.MovieModel.Genres
import com.valterix.randomoviegenerator.model.MovieModel.MovieResult
import com.valterix.randomoviegenerator.model.MovieModel.VideoResult
import com.valterix.randomoviegenerator.view.BASE_URL
import com.valterix.randomoviegenerator.view.DEFAULT_LANGUAGE
import com.valterix.randomoviegenerator.view.DEFAULT_PAGE
import com.valterix.randomoviegenerator.view.DEFAULT_REGION

import io.reactivex.rxjava3.core.Single

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class MovieApiClient {

    /**
     * Retrofit requires each base URL to end with a slash, which the appended segment supplies.
     * Gson decodes the response bodies, and the RxJava3 adapter lets service methods return
     * Single.
     */
    private val mainMovieApi = Retrofit.Builder()
        .baseUrl(BASE_URL + "movie/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(MovieService::class.java)

    /**
     * Using the discover base makes getRandomMovie's relative "movie" path resolve to
     * discover/movie.
     */
    private val generatorApi = Retrofit.Builder()
        .baseUrl(BASE_URL + "discover/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(MovieService::class.java)

    private val trendingApi = Retrofit.Builder()
        .baseUrl(BASE_URL + "trending/movie/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(MovieService::class.java)

    private val genreApi = Retrofit.Builder()
        .baseUrl(BASE_URL + "genre/movie/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(MovieService::class.java)


    fun getUpcoming(): Single<MovieResult> {
        return mainMovieApi.getUpcoming(DEFAULT_LANGUAGE, DEFAULT_PAGE, DEFAULT_REGION)
    }

    fun getNowPlaying(): Single<MovieResult> {
        return mainMovieApi.getNowPlaying(DEFAULT_LANGUAGE, DEFAULT_PAGE, DEFAULT_REGION)
    }

    fun getMovieTrailer(movieId: Int): Single<VideoResult> {
        return mainMovieApi.getMovieTrailer(movieId, DEFAULT_LANGUAGE)
    }

    fun getCredits(movieId: Int): Single<Credits> {
        return mainMovieApi.getCredits(movieId, DEFAULT_LANGUAGE)
    }

    /**
     * The strings are passed through unchanged as the release-date range, the minimum vote average
     * and the genre filter. page picks which page of the filtered results comes back.
     */
    fun getRandomMovie(
        page: Int, fromYear: String, toYear: String, rating: String, genres: String
    ): Single<MovieResult> {
        return generatorApi.getRandomMovie(
            DEFAULT_LANGUAGE, page, fromYear, toYear, rating, genres
        )
    }

    fun getTrending(): Single<MovieResult> {
        return trendingApi.getWeeklyMovie(DEFAULT_LANGUAGE)
    }

    fun getGenres(language: String): Single<Genres> {
        return genreApi.getGenreMovie(language)
    }
}
