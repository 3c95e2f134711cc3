/*
 * Wraps the TV endpoints in methods returning RxJava Singles, in the same way as the movie client.
 * Three Retrofit proxies of TvService are built on the tv, trending tv and genre tv bases, and
 * each method goes through the proxy that matches its relative path. Every call except getTvGenres
 * uses the shared default language, and the on-the-air listing also uses the default page.
 * Trailers decode into the same VideoResult type used for movies.
 */
package com.valterix.randomoviegenerator.service

import com.valterix.randomoviegenerator.model.MovieModel.VideoResult
import com.valterix.randomoviegenerator.model.TvModel.TvCredits
import com.valterix.randomoviegenerator.model.TvModel.TvGenresResult
import com.valterix.randomoviegenerator.model.TvModel.TvResult
import com.valterix.randomoviegenerator.view.BASE_URL
import com.valterix.randomoviegenerator.view.DEFAULT_LANGUAGE
import com.valterix.randomoviegenerator.view.DEFAULT_PAGE

import io.reactivex.rxjava3.core.Single

import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class TvApiClient {

    private val mainTvApi = Retrofit.Builder()
        .baseUrl(BASE_URL + "tv/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(TvService::class.java)

    private val trendingTvApi = Retrofit.Builder()
        .baseUrl(BASE_URL + "trending/tv/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(TvService::class.java)

    private val genreTvApi = Retrofit.Builder()
        .baseUrl(BASE_URL + "genre/tv/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
        .create(TvService::class.java)

    fun getTvOnTheAir(): Single<TvResult> {
        return mainTvApi.getTvOnTheAir(DEFAULT_LANGUAGE, DEFAULT_PAGE)
    }

    fun getTvTrailer(tvId: Int): Single<VideoResult> {
        return mainTvApi.getTvTrailer(tvId, DEFAULT_LANGUAGE)
    }

    fun getTvCredits(tvId: Int): Single<TvCredits> {
        return mainTvApi.getTvCredits(tvId, DEFAULT_LANGUAGE)
    }

    /**
     * Because this goes through the trending base, the week path resolves to trending/tv/week.
     */
    fun getTvWeekly(): Single<TvResult> {
        return trendingTvApi.getTvWeekly(DEFAULT_LANGUAGE)
    }

    /**
     * This is the only call here that takes its language from the caller instead of the default.
     */
    fun getTvGenres(language: String): Single<TvGenresResult> {
        return genreTvApi.getGenreTv(language)
    }
}
