/*
 * Fetches a MovieResult filtered by page, year range, rating and genres, and publishes it through
 * randomMovie, with randomLoading and randomError as status flags. The request runs as an RxJava
 * Single on a new thread and reports back on the main thread. Its subscription is held in a
 * CompositeDisposable that onCleared empties.
 */
package com.valterix.randomoviegenerator.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valterix.randomoviegenerator.model.MovieModel
import com.valterix.randomoviegenerator.model.MovieModel.MovieResult
import com.valterix.randomoviegenerator.service.MovieApiClient

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class RandomScreenViewModel : ViewModel() {
    private val movieApiClient = MovieApiClient()
    private val disposable = CompositeDisposable()

    val randomMovie = MutableLiveData<MovieModel.MovieResult>()
    val randomLoading = MutableLiveData<Boolean>()
    val randomError = MutableLiveData<Boolean>()

    /**
     * All five arguments go to MovieApiClient.getRandomMovie unchanged, with no checks here. Each
     * call adds another subscription, so overlapping calls race and the last success to arrive
     * sets randomMovie.
     */
    fun randomMovieFromApi(
        page: Int,
        fromYear: String,
        toYear: String,
        rating: String,
        genres: String
    ) {
        disposable.add(
            movieApiClient.getRandomMovie(
                page,
                fromYear,
                toYear,
                rating,
                genres
            )
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<MovieResult>() {
                    override fun onSuccess(t: MovieResult) {
                        randomMovie.value = t
                        randomLoading.value = false
                        randomError.value = false
                    }

                    // A failure keeps the previous randomMovie value. Observers must therefore
                    // check randomError rather than the data alone.
                    override fun onError(e: Throwable?) {
                        randomLoading.value = false
                        randomError.value = true
                        e?.printStackTrace()
                        Log.d("disposablError", "onError:${e?.message} ")
                    }
                })
        )
    }

    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }
}
