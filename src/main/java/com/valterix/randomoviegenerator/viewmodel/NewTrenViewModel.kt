/*
 * Loads seven independent lists from the movie and TV API clients: trending, upcoming and
 * now-playing movies, on-the-air and weekly TV, and movie and TV genres. Each list is published
 * through its own trio of LiveData, holding the result, a loading flag and an error flag. Every
 * request is an RxJava Single that is subscribed on a new background thread and observed on the
 * Android main thread, so all LiveData writes use setValue on the main thread. All subscriptions
 * go into one shared CompositeDisposable, which onCleared empties.
 */
package com.valterix.randomoviegenerator.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valterix.randomoviegenerator.model.MovieModel.Genres
import com.valterix.randomoviegenerator.model.MovieModel.MovieResult
import com.valterix.randomoviegenerator.model.TvModel.TvGenresResult
import com.valterix.randomoviegenerator.model.TvModel.TvResult
import com.valterix.randomoviegenerator.service.MovieApiClient
import com.valterix.randomoviegenerator.service.TvApiClient
import com.valterix.randomoviegenerator.view.DEFAULT_LANGUAGE

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class NewTrenViewModel : ViewModel() {

    private val movieApiClient = MovieApiClient()
    private val tvApiClient = TvApiClient()
    /**
     * Holds every subscription the fetch methods make. It is only emptied in onCleared, so
     * repeated refreshData calls keep adding to it until then.
     */
    private val disposable = CompositeDisposable()

    /**
     * A result LiveData stays unset until its first successful response. A later failure leaves
     * the last good value in place and only sets the matching error flag to true, so observers
     * must check the error flag rather than the data.
     */
    val trendingMovies = MutableLiveData<MovieResult>()
    val trendingLoading = MutableLiveData<Boolean>()
    val trendingError = MutableLiveData<Boolean>()

    val upcomingMovies = MutableLiveData<MovieResult>()
    val upcomingLoading = MutableLiveData<Boolean>()
    val upcomingError = MutableLiveData<Boolean>()

    val nowPlayingMovies = MutableLiveData<MovieResult>()
    val nowPlayingLoading = MutableLiveData<Boolean>()
    val nowPlayingError = MutableLiveData<Boolean>()

    val tvOnTheAir = MutableLiveData<TvResult>()
    val tvOnTheAirLoading = MutableLiveData<Boolean>()
    val tvOnTheAirError = MutableLiveData<Boolean>()

    val tvWeekly = MutableLiveData<TvResult>()
    val tvWeeklyLoading = MutableLiveData<Boolean>()
    val tvWeeklyError = MutableLiveData<Boolean>()

    val genresMovie = MutableLiveData<Genres>()
    val genreLoading = MutableLiveData<Boolean>()
    val genreError = MutableLiveData<Boolean>()

    val genresTv = MutableLiveData<TvGenresResult>()
    val genreTvLoading = MutableLiveData<Boolean>()
    val genreTvError = MutableLiveData<Boolean>()


    /**
     * Starts all seven requests without waiting for any of them. They run in parallel on separate
     * threads and may finish in any order, and each one touches only its own LiveData trio.
     * Calling this again starts a fresh set; if both sets succeed, whichever response arrives last
     * sets the published value.
     */
    fun refreshData() {
        getTrendingDataFromApi()
        getUpcomingDataFromApi()
        getNowPlayingDataFromApi()
        getTvOnTheAirDataFromApi()
        getTvWeeklyDataFromApi()
        getGenresFromDataApi()
        getTvGenresFromDataApi()
    }

    /**
     * This method is public, unlike the list fetches, so a screen can request the TV genres on
     * their own. Both genre calls pass the shared DEFAULT_LANGUAGE constant, while the list calls
     * take no arguments.
     */
    fun getTvGenresFromDataApi() {
        disposable.add(
            tvApiClient.getTvGenres(DEFAULT_LANGUAGE)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<TvGenresResult>() {
                    // Success clears any earlier error before it clears the loading flag. An
                    // observer reacting to genreTvLoading becoming false therefore already sees
                    // genreTvError as false.
                    override fun onSuccess(t: TvGenresResult) {
                        genresTv.value = t
                        genreTvError.value = false
                        genreTvLoading.value = false
                    }

                    // The throwable is nullable in this override, so it is only printed through a
                    // safe call. genresTv keeps whatever value it had before.
                    override fun onError(e: Throwable?) {
                        genreTvError.value = true
                        genreTvLoading.value = false
                        e?.printStackTrace()
                    }

                })
        )
    }


    fun getGenresFromDataApi() {
        disposable.add(
            movieApiClient.getGenres(DEFAULT_LANGUAGE)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Genres>() {
                    // Here loading is cleared before error, which is the reverse of the TV genre
                    // handler. An observer of genreLoading can therefore still see genreError as
                    // true from an earlier failure at that moment.
                    override fun onSuccess(t: Genres) {
                        genresMovie.value = t
                        genreLoading.value = false
                        genreError.value = false
                    }

                    // This handler only logs the message under the tag that all these handlers
                    // share. Unlike the TV handlers, it does not print a stack trace.
                    override fun onError(e: Throwable?) {
                        Log.d("disposablError", "onError:${e?.message} ")
                        genreLoading.value = false
                        genreError.value = true
                    }

                })
        )
    }


    /**
     * Uses the same pipeline as the other list fetches, taking a TvResult from getTvWeekly. It is
     * private, so callers reach it only through refreshData.
     */
    private fun getTvWeeklyDataFromApi() {
        disposable.add(
            tvApiClient.getTvWeekly()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<TvResult>() {
                    override fun onSuccess(t: TvResult) {
                        tvWeekly.value = t
                        tvWeeklyError.value = false
                        tvWeeklyLoading.value = false
                    }

                    override fun onError(e: Throwable?) {
                        tvWeeklyError.value = true
                        tvWeeklyLoading.value = false
                        e?.printStackTrace()
                        Log.d("disposablError", "onError:${e?.message} ")
                    }

                })
        )
    }


    private fun getTvOnTheAirDataFromApi() {
        disposable.add(
            tvApiClient.getTvOnTheAir()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<TvResult>() {
                    override fun onSuccess(t: TvResult) {
                        tvOnTheAir.value = t
                        tvOnTheAirError.value = false
                        tvOnTheAirLoading.value = false
                    }

                    override fun onError(e: Throwable?) {
                        tvOnTheAirLoading.value = false
                        tvOnTheAirError.value = true
                        e?.printStackTrace()
                        Log.d("disposablError", "onError:${e?.message} ")
                    }

                })
        )
    }


    private fun getNowPlayingDataFromApi() {
        disposable.add(
            movieApiClient.getNowPlaying()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<MovieResult>() {
                    override fun onSuccess(t: MovieResult) {
                        nowPlayingMovies.value = t
                        nowPlayingError.value = false
                        nowPlayingLoading.value = false
                    }

                    override fun onError(e: Throwable?) {
                        nowPlayingLoading.value = false
                        nowPlayingError.value = true
                        e?.printStackTrace()
                        Log.d("disposablError", "onError:${e?.message} ")
                    }

                })
        )
    }


    private fun getUpcomingDataFromApi() {
        disposable.add(
            movieApiClient.getUpcoming()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<MovieResult>() {
                    override fun onSuccess(t: MovieResult) {
                        upcomingMovies.value = t
                        upcomingLoading.value = false
                        upcomingError.value = false
                    }

                    override fun onError(e: Throwable?) {
                        upcomingLoading.value = false
                        upcomingError.value = true
                        e?.printStackTrace()
                        Log.d("disposablError", "onError:${e?.message} ")
                    }

                })
        )
    }

    /**
     * This is the only movie list handler that logs without printing a stack trace, and it clears
     * loading before error, the same order as the movie genre handler.
     */
    private fun getTrendingDataFromApi() {
        disposable.add(
            movieApiClient.getTrending()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<MovieResult>() {
                    override fun onSuccess(t: MovieResult) {
                        trendingMovies.value = t
                        trendingLoading.value = false
                        trendingError.value = false
                    }

                    override fun onError(e: Throwable?) {
                        Log.d("disposablError", "onError:${e?.message} ")
                        trendingLoading.value = false
                        trendingError.value = true
                    }

                })
        )
    }

    /**
     * Clearing the composite disposes every pending request. A response that arrives after the
     * ViewModel is cleared therefore never reaches the LiveData fields.
     */
    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }
}
