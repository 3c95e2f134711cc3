/*
 * Loads the movie genre list and picks a random movie that matches caller-supplied filters,
 * publishing each outcome into LiveData. Both requests use the same pattern: the Single is
 * subscribed on a new thread and observed on the main thread, where the observer sets the value,
 * loading and error LiveData. Genres are loaded only through refreshData. Pending requests are
 * kept in one CompositeDisposable that onCleared empties.
 */
package com.valterix.randomoviegenerator.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valterix.randomoviegenerator.model.MovieModel
import com.valterix.randomoviegenerator.service.MovieApiClient
import com.valterix.randomoviegenerator.view.DEFAULT_LANGUAGE

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class MovieGeneratorViewModel : ViewModel() {

    private val movieApiClient = MovieApiClient()
    private val disposable = CompositeDisposable()


    val genresMovie = MutableLiveData<MovieModel.Genres>()
    val genreLoading = MutableLiveData<Boolean>()
    val genreError = MutableLiveData<Boolean>()

    /**
     * Holds the whole MovieResult returned by one request; this class does not pick a single movie
     * from it.
     */
    val randomMovie = MutableLiveData<MovieModel.MovieResult>()
    val randomLoading = MutableLiveData<Boolean>()
    val randomError = MutableLiveData<Boolean>()


    /**
     * Currently reloads only the genres, and it never sets genreLoading to true itself.
     */
    fun refreshData() {

        getGenresFromDataApi()

    }


    /**
     * All five arguments are passed unchanged to getRandomMovie. Nothing here checks the year,
     * rating or genre strings, so their format is whatever the client accepts.
     */
    fun randomMovieFromApi(

        page: Int,
        fromYear: String,
        toYear: String,
        rating: String,
        genres: String

    ) {
        disposable.add(

            movieApiClient.getRandomMovie(page, fromYear, toYear, rating, genres)

                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(

                    object:DisposableSingleObserver<MovieModel.MovieResult>(){
                        override fun onSuccess(t: MovieModel.MovieResult) {

                            randomMovie.value = t
                            randomLoading.value = false
                            randomError.value = false

                        }

                        // On failure randomMovie keeps the last successful result, so a reader
                        // must check randomError to tell whether that value is current.
                        override fun onError(e: Throwable?) {

                            randomLoading.value = false
                            randomError.value = true
                            e?.printStackTrace()
                            // If e or its message is null, the string reads "onError:null ".
                            Log.d("disposablError", "onError:${e?.message} ")

                        }
                    }

                )

        )

    }

    /**
     * Private, so it can only be reached through refreshData. It always asks for genres in
     * DEFAULT_LANGUAGE, whatever the caller's setting.
     */
    private fun getGenresFromDataApi() {
        disposable.add(

            movieApiClient.getGenres(DEFAULT_LANGUAGE)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(

                    object : DisposableSingleObserver<MovieModel.Genres>() {
                        override fun onSuccess(t: MovieModel.Genres) {
                            genresMovie.value = t
                            genreLoading.value = false
                            genreError.value = false

                        }

                        override fun onError(e: Throwable?) {

                            Log.d("disposablError", "onError:${e?.message} ");
                            e?.printStackTrace()
                            genreLoading.value = false
                            genreError.value = true

                        }

                    }

                )
        )
    }

    /**
     * Cancels any genre or random-movie request still running, so its callback never writes to
     * LiveData after the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }
}
