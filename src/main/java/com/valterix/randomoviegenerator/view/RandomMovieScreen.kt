/*
 * Shows a full-screen dialog that fetches a page of discovered movies using filters from its
 * arguments, picks one at random and fills the screen with its poster, title, overview, rating,
 * genres, cast and trailers. The random-movie result drives the rest: picking a movie triggers
 * credit and trailer fetches on a second view model, and their observers fill the cast text and
 * the trailer row. Genre names come from a third view model and are merged into the genre label
 * and the pending watchlist entry when they arrive. The watchlist view model decides whether the
 * add button is shown and stores the entry when it is tapped. Try again refetches, and the fourth
 * tap shows a hint and closes the dialog.
 */
package com.valterix.randomoviegenerator.view

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.button.MaterialButton
import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.adapter.TrailerAdapter
import com.valterix.randomoviegenerator.model.MovieModel
import com.valterix.randomoviegenerator.model.WatchlistModel
import com.valterix.randomoviegenerator.utils.downloadUrl
import com.valterix.randomoviegenerator.utils.genreNameMaker
import com.valterix.randomoviegenerator.viewmodel.BottomFragmentViewModel
import com.valterix.randomoviegenerator.viewmodel.NewTrenViewModel
import com.valterix.randomoviegenerator.viewmodel.RandomScreenViewModel
import com.valterix.randomoviegenerator.viewmodel.WatchlistViewModel

import kotlin.random.Random

/**
 * Every view update goes through requireView(), so the observers below expect the fragment's view
 * to still exist when they fire.
 */
class RandomMovieScreen : DialogFragment() {
    private lateinit var viewModelRndScreen: RandomScreenViewModel
    private lateinit var trailerAdapter: TrailerAdapter
    private lateinit var bottomViewModel: BottomFragmentViewModel
    private lateinit var viewModel: NewTrenViewModel
    private lateinit var randomMovieRecycler: RecyclerView
    /**
     * Entry for the movie on screen. screenFilling builds it and observeGenres updates its genre
     * text. It is null until the first movie is shown.
     */
    private var watchlistModel: WatchlistModel? = null
    lateinit var watchViewModel: WatchlistViewModel
    private var clickSize: Int? = null
    /**
     * These five filters come from the arguments and are dereferenced with !! for every fetch. The
     * caller must supply the "page" int and the four strings.
     */
    private var page: Int? = null
    private var fromYear: String? = null
    private var toYear: String? = null
    private var discoverAverage: String? = null
    private var genres: String? = null
    /**
     * Genre list from the genre fetch. It stays null until that data reaches observeGenres.
     */
    private var genreList: ArrayList<MovieModel.MovieGenre>? = null

    lateinit var lottieAnimation: LottieAnimationView
    lateinit var lottieButton: LottieAnimationView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_random_movie_screen, container, false)
        // The adapter starts empty and needs an attached activity. observeTrailerVideo fills it
        // later.
        trailerAdapter = activity?.let { TrailerAdapter(ArrayList(), it) }!!
        // All four view models are scoped to this fragment, so they live and die with the dialog.
        viewModelRndScreen = ViewModelProvider(this).get(RandomScreenViewModel::class.java)
        bottomViewModel = ViewModelProvider(this).get(BottomFragmentViewModel::class.java)
        watchViewModel = ViewModelProvider(this).get(WatchlistViewModel::class.java)
        viewModel = ViewModelProvider(this).get(NewTrenViewModel::class.java)
        randomMovieRecycler = view.findViewById(R.id.randomMovieRecycler)
        randomMovieRecycler.layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        arguments?.let {
            page = it.getInt("page")
            fromYear = it.getString("from_year")
            toYear = it.getString("to_year")
            discoverAverage = it.getString("discover_average")
            genres = it.getString("genres")
        }
        lottieAnimation = view.findViewById(R.id.randomLoadingLot)
        lottieButton = view.findViewById(R.id.randomScreenAdd)
        // The first fetch starts before the observers are attached. LiveData hands its latest
        // value to observers added afterwards, so a fast result is not lost.
        viewModelRndScreen.randomMovieFromApi(page!!, fromYear!!, toYear!!, discoverAverage!!, genres!!)
        observeRandomMovie()
        viewModel.getGenresFromDataApi()
        observeMovieCredits()
        observeTrailerVideo()
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts the loading animation two seconds after the view is created, posted to the
        // current thread's looper.
        Handler().postDelayed({
            lottieAnimation.playAnimation()
        }, 2000)
        // Locals captured by the listeners below. trySayac counts try-again taps and isCheckedDone
        // tracks whether the add button is in its added state. Both reset whenever the view is
        // recreated.
        var trySayac = 0
        var isCheckedDone = false



        view.findViewById<MaterialButton>(R.id.tryAgainBtn).setOnClickListener {
            // Taps one to three only refetch. On tap four the hint is shown and the dialog
            // dismissed, and the fetch below still runs for that tap.
            trySayac++
            if (trySayac == 4) {
                alertTryAgain()
                dismiss()
            }
            // A new movie is coming, so the add button is played backwards to its unchecked look.
            isCheckedDone = false
            lottieButton.speed = -1f
            lottieButton.playAnimation()
            viewModelRndScreen.randomMovieFromApi(
                page!!,
                fromYear!!,
                toYear!!,
                discoverAverage!!,
                genres!!
            )
            // After the first call this returns at once, because the guard inside finds existing
            // observers.
            observeRandomMovie()
        }
        observeMovieCredits()
        observeTrailerVideo()


        view.findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            dismiss()
        }

        // Playing forward marks the movie and saves it. Playing backward only clears the flag and
        // removes nothing from the watchlist.
        lottieButton.setOnClickListener {
            if (isCheckedDone) {
                lottieButton.speed = -1f
                lottieButton.playAnimation()
                isCheckedDone = false
            } else {
                lottieButton.speed = 1f
                lottieButton.playAnimation()
                isCheckedDone = true
                // Requires a movie to have been shown, since watchlistModel is null before that.
                insertDataToDatabase(watchlistModel!!)
            }
        }
    }

    fun alertTryAgain() {
        // Builds the dialog with the custom alert style, and it can be cancelled by tapping
        // outside.
        AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
            .setMessage("Maybe you should Create Again :)")
            .setCancelable(true).create().show()
    }

    private fun observeRandomMovie() {
        // Try again calls this too. The observers from the first call already get each new result.
        if (viewModelRndScreen.randomMovie.hasObservers()) return
        viewModelRndScreen.randomMovie.observe(viewLifecycleOwner, Observer {
            // An empty page closes the dialog and suggests creating again.
            if (it.results.size == 0) {
                this.dismiss()
                alertTryAgain()
                // Nothing to pick from an empty result
                return@Observer
            }
            // Example: a page of 20 results gives an index from 0 to 19.
            clickSize = it.results.size
            val rand = rand(it.results.size)
            val movie = it.results[rand]
            // Credits and trailers are fetched by the chosen movie's id. Their observers update
            // the cast and trailer views when the data lands.
            bottomViewModel.getMovieCreditsDataFromApi(movie.id)
            bottomViewModel.getMovieTrailerDataFromApi(movie.id)
            screenFilling(movie)
            lottieAnimation.isGone = true
            val constrainVisibility = requireView().findViewById<ConstraintLayout>(R.id.randomConstrain)
            constrainVisibility.visibility = View.VISIBLE
        })

        // While loading, the content layout is hidden behind the animation. When loading ends,
        // only the animation is hidden.
        viewModelRndScreen.randomLoading.observe(viewLifecycleOwner, Observer {
            if (it) {
                lottieAnimation.isVisible = true
                val constrainVisibility =
                    requireView().findViewById<ConstraintLayout>(R.id.randomConstrain)
                constrainVisibility.visibility = View.GONE
            } else
                lottieAnimation.isGone = true
        })
        // On error a toast is shown and the dialog closes. When the error flag is false, the
        // animation is shown.
        viewModelRndScreen.randomError.observe(viewLifecycleOwner, Observer {
            if (it) {
                Toast.makeText(requireContext(), "There is a Problem", Toast.LENGTH_LONG).show()
                dismiss()
            } else {
                lottieAnimation.isVisible = true
            }
        })
    }

    /**
     * Returns a value from 0 up to, but not including, to. Kotlin's Random throws
     * IllegalArgumentException when to is 0 or less, which is why the empty page is handled first.
     */
    fun rand(to : Int): Int {
        return Random.nextInt(0, to)
    }


    fun screenFilling(data: MovieModel.Movie) {
        // Called first so the genre observer is bound to this movie's genre ids before the label
        // is set below.
        observeGenres(data)
        requireView().findViewById<ImageView>(R.id.randomMovieImage).downloadUrl(data.image)
        requireView().findViewById<TextView>(R.id.randomMovieName).text = data.title
        requireView().findViewById<TextView>(R.id.randomMovieOverView).text = data.overview
        // Example: a vote average of 7.5 shows as "7.5/10".
        requireView().findViewById<TextView>(R.id.randomMovieAverage).text = "${data.voteAverage}/10"
        // Ids saved in the watchlist. Each emission of readAllData appends to the same list, and
        // repeated ids do not affect the contains check.
        val idList = ArrayList<Int>()

        // Each movie starts with the add button hidden, and only this movie's observer may show it.
        requireView().findViewById<LottieAnimationView>(R.id.randomScreenAdd).isVisible = false
        requireView().findViewById<TextView>(R.id.randomScreenAddText).isVisible = false
        // Removes every observer this owner has on readAllData, so a callback bound to a previous
        // movie can no longer run.
        watchViewModel.readAllData.removeObservers(viewLifecycleOwner)
        watchViewModel.readAllData.observe(viewLifecycleOwner, Observer { watchlist ->
            for (item in watchlist) {
                idList.add(item.watchId)
            }

            // The add button appears only when this movie's id is not already saved.
            if (!idList.contains(data.id)) {
                requireView().findViewById<LottieAnimationView>(R.id.randomScreenAdd).isVisible = true
                requireView().findViewById<TextView>(R.id.randomScreenAddText).isVisible = true
            }
        })
        // genreList is set only once genre data has reached observeGenres. Until then it is still
        // null here, and observeGenres fills the label and the entry when the genres arrive.
        val genreName = genreNameMaker(data.genres, genreList)
        Log.d("genreRandom", "screenFilling: ${genreList} : ${genreName}")
        requireView().findViewById<TextView>(R.id.randomMovieGenre).text = genreName
        // When the movie has no image, the entry gets a fixed placeholder image address instead.
        watchlistModel = if (data.image != null) {
            WatchlistModel(
                data.id,
                data.title,
                data.overview,
                genreName,
                data.image,
                data.voteAverage,
                "movie"
            )
        } else {
            WatchlistModel(
                data.id,
                data.title,
                data.overview,
                genreName,
                "https://blog.hubspot.com/hubfs/Sales_Blog/famous-movie-quotes.jpg",
                data.voteAverage,
                "movie"
            )
        }
    }

    private fun insertDataToDatabase(watchlistModel: WatchlistModel) {
        // The success toast is shown as soon as the entry is handed to the view model, without
        // waiting for a result.
        watchViewModel.addWatchlist(watchlistModel)
        Toast.makeText(requireContext(), "Succes Added Watchlist!", Toast.LENGTH_LONG).show()
    }

    private fun observeMovieCredits() {
        bottomViewModel.movieCredits.observe(viewLifecycleOwner, Observer {
            // Each cast name is followed by a comma. For example, "A" and "B" give "A,B,".
            val mellis = StringBuilder()
            if (it.cast.isNotEmpty()) {
                for (i in it.cast) {
                    mellis.append(i.name).append(",")
                }

                requireView().findViewById<TextView>(R.id.randomMovieCast).text = mellis.toString()
            } else {
                requireView().findViewById<TextView>(R.id.randomMovieCast).text = "Empty Cast Data"
            }
        })
    }

    fun observeTrailerVideo() {
        bottomViewModel.movieTrailer.observe(viewLifecycleOwner, Observer {
            // Each emission replaces the adapter's trailers, hides the progress bar, shows the row
            // and attaches the adapter again.
            trailerAdapter.updateTrailer(it.results)
            requireView().findViewById<ProgressBar>(R.id.randomMovieTrailerProgress).isGone = true
            randomMovieRecycler.isVisible = true
            randomMovieRecycler.adapter = trailerAdapter
        })

        // The error text follows the error flag directly.
        bottomViewModel.movieTrailerError.observe(viewLifecycleOwner, Observer {
            if (it)
                requireView().findViewById<TextView>(R.id.rndmMovieErrorText).isVisible = true
            else
                requireView().findViewById<TextView>(R.id.rndmMovieErrorText).isGone = true
        })
        // While trailers load, the list and the error text are hidden behind the progress bar.
        bottomViewModel.movieTrailerLoading.observe(viewLifecycleOwner, Observer {
            if (it){
                requireView().findViewById<ProgressBar>(R.id.randomMovieTrailerProgress).isVisible = true
                requireView().findViewById<TextView>(R.id.rndmMovieErrorText).isGone = true
                randomMovieRecycler.isGone = true
            }
            else
                requireView().findViewById<ProgressBar>(R.id.randomMovieTrailerProgress).isGone = true
        })
    }

    private fun observeGenres(data: MovieModel.Movie) {
        // Drops the observer bound to the previous movie, so genre names are always worked out
        // from the movie now on screen.
        viewModel.genresMovie.removeObservers(viewLifecycleOwner)
        viewModel.genresMovie.observe(viewLifecycleOwner, Observer {
                genreList = it.genres
                val genreName = genreNameMaker(data.genres, genreList)
                requireView().findViewById<TextView>(R.id.randomMovieGenre).text = genreName
                // copy changes only the genre text. While watchlistModel is null, nothing is
                // updated.
                watchlistModel = watchlistModel?.copy(genres = genreName)

        })
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog =super.onCreateDialog(savedInstanceState)
        // Asks for a window without a title bar, before the dialog's content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Stretches the dialog window to full screen and clears its background, so only the
            // layout's own background shows.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT)
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }


}
