/*
 * Fetches trailers and cast credits for movies and TV shows and publishes each result into
 * LiveData that a screen can observe. Each fetch method subscribes to a Single from an API client
 * on a fresh background thread and handles the result on the Android main thread. Every request
 * writes to its own group of LiveData: a value plus an error flag, and for trailers also a loading
 * flag. All subscriptions go into one CompositeDisposable, and onCleared cancels them when the
 * ViewModel is destroyed.
 */
package com.valterix.randomoviegenerator.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.valterix.randomoviegenerator.model.MovieModel
import com.valterix.randomoviegenerator.model.TvModel
import com.valterix.randomoviegenerator.service.MovieApiClient
import com.valterix.randomoviegenerator.service.TvApiClient

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.observers.DisposableSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class BottomFragmentViewModel : ViewModel() {

    private val movieApiClient = MovieApiClient()
    private val tvApiClient = TvApiClient()
    /**
     * Holds every subscription the four fetch methods create, so onCleared can cancel them all
     * together.
     */
    private val disposable = CompositeDisposable()

    /**
     * The observers in this class only ever write false to the loading flags, after a request
     * finishes; any true value is written elsewhere.
     */
    val movieTrailer = MutableLiveData<MovieModel.VideoResult>()
    val movieTrailerLoading = MutableLiveData<Boolean>()
    val movieTrailerError = MutableLiveData<Boolean>()
    /**
     * tvTrailer uses the movie VideoResult type because getTvTrailer emits that type, as the
     * observer below requires.
     */
    val tvTrailer = MutableLiveData<MovieModel.VideoResult>()
    val tvTrailerLoading = MutableLiveData<Boolean>()
    val tvTrailerError = MutableLiveData<Boolean>()
    /**
     * The credits groups have no loading flag, only a value and an error flag.
     */
    val movieCredits = MutableLiveData<MovieModel.Credits>()
    val movieCreditsError = MutableLiveData<Boolean>()
    val tvCredits = MutableLiveData<TvModel.TvCredits>()
    val tvCreditsError = MutableLiveData<Boolean>()


    /**
     * observeOn(mainThread) is required because assigning LiveData.value off the main thread
     * throws; subscribeOn keeps the network call off the main thread.
     */
    fun getTvCreditsDataFromApi(tvId: Int) {
        disposable.add(

            tvApiClient.getTvCredits(tvId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(

                    object : DisposableSingleObserver<TvModel.TvCredits>() {
                        // The new credits are stored before the error flag is cleared, so an error
                        // observer that sees false can already read the fresh data.
                        override fun onSuccess(t: TvModel.TvCredits) {
                            tvCredits.value = t
                            tvCreditsError.value = false
                        }

                        // On failure the previous tvCredits value is left unchanged; only the
                        // error flag changes.
                        override fun onError(e: Throwable?) {
                            tvCreditsError.value = true
                            e?.printStackTrace()

                        }

                    }

                )

        )
    }


    fun getMovieCreditsDataFromApi(movieId: Int) {
        disposable.add(

            movieApiClient.getCredits(movieId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(

                    object : DisposableSingleObserver<MovieModel.Credits>() {
                        override fun onSuccess(t: MovieModel.Credits) {
                            movieCredits.value = t
                            movieCreditsError.value = false
                        }

                        override fun onError(e: Throwable?) {
                            movieCreditsError.value = true
                            e?.printStackTrace()

                        }

                    }

                )

        )

    }

    /**
     * Each call starts its own request. If it is called twice before the first reply arrives, both
     * results are posted, and whichever finishes last stays in tvTrailer.
     */
    fun getTvTrailerDataFromApi(tvId: Int) {


        disposable.add(

            tvApiClient.getTvTrailer(tvId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(

                    object : DisposableSingleObserver<MovieModel.VideoResult>() {
                        override fun onSuccess(t: MovieModel.VideoResult) {
                            tvTrailer.value = t
                            // The loading flag is cleared on both success and failure, so anything
                            // tied to it stops waiting either way.
                            tvTrailerLoading.value = false
                            tvTrailerError.value = false
                        }

                        override fun onError(e: Throwable?) {
                            tvTrailerLoading.value = false
                            tvTrailerError.value = true
                            e?.printStackTrace()

                        }

                    }

                )

        )

    }

    fun getMovieTrailerDataFromApi(movieId: Int) {

        disposable.add(

            movieApiClient.getMovieTrailer(movieId)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(

                    object : DisposableSingleObserver<MovieModel.VideoResult>() {
                        override fun onSuccess(t: MovieModel.VideoResult) {
                            movieTrailer.value = t
                            movieTrailerError.value = false
                            movieTrailerLoading.value = false
                        }

                        override fun onError(e: Throwable?) {
                            movieTrailerError.value = true
                            movieTrailerLoading.value = false
                            e?.printStackTrace()

                        }

                    }

                )

        )

    }

    /**
     * clear() disposes every pending request, so no callback writes to this ViewModel's LiveData
     * after it is gone. Unlike dispose(), it leaves the container usable.
     */
    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }
}
