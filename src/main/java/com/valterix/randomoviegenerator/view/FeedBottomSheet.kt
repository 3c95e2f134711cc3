/*
 * Shows a bottom sheet with one movie or TV item's details, trailers and cast, and lets the user
 * add that item to a watchlist. The item's fields come from the fragment arguments. onCreateView
 * reads them, starts the view model requests and picks either the TV or the movie observers from
 * `cins`. onViewCreated fills the static views and wires the add button. LiveData observers then
 * update the trailer row and cast text as results arrive. Another view model's stored list decides
 * whether the add button appears.
 */
package com.valterix.randomoviegenerator.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textview.MaterialTextView
import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.adapter.TrailerAdapter
import com.valterix.randomoviegenerator.model.WatchlistModel
import com.valterix.randomoviegenerator.utils.downloadUrl
import com.valterix.randomoviegenerator.viewmodel.BottomFragmentViewModel
import com.valterix.randomoviegenerator.viewmodel.WatchlistViewModel
import com.makeramen.roundedimageview.RoundedImageView

class FeedBottomSheet : BottomSheetDialogFragment() {
    /**
     * Fetches trailers and credits. It is created in onCreateView, so every observer must be
     * registered after that point.
     */
    lateinit var viewModel: BottomFragmentViewModel
    private  var mediaId: Int? = null
    private  var title: String? = null
    private  var voteAverage: String? = null
    private  var image: String? = null
    private  var genre: String? = null
    private  var overview: String? = null
    private  var cins: String? = null
    private var watchlistModel: WatchlistModel? = null
    private var cast: String? = null
    /**
     * Built in onCreate with an empty list. It receives trailer results only through updateTrailer
     * in the trailer observers.
     */
    private lateinit var trailerAdapter: TrailerAdapter
    private lateinit var bottomRecycler: RecyclerView
    lateinit var watchViewModel: WatchlistViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        // The sheet must already be attached to an activity here. If `activity` is null, the `!!`
        // throws a NullPointerException.
        trailerAdapter = activity?.let { TrailerAdapter(arrayListOf(), it) }!!
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_feed_bottom_sheet, container, false)
        arguments?.let {
            // Bundle.getInt returns 0 for a missing key, so mediaId only stays null when there are
            // no arguments at all. In that case the `!!` calls below throw.
            mediaId =  it.getInt("id")
            title = it.getString("title")
            voteAverage = it.getString("vote_average")
            image = it.getString("image")
            genre = it.getString("genre")
            overview = it.getString("overview")
            cins = it.getString("cins")
        }
        viewModel = ViewModelProvider(this).get(BottomFragmentViewModel::class.java)
        // Both the movie and TV requests are made for every item. Only the set chosen by `cins`
        // below is observed.
        viewModel.getMovieTrailerDataFromApi(mediaId!!)
        viewModel.getTvTrailerDataFromApi(mediaId!!)
        viewModel.getMovieCreditsDataFromApi(mediaId!!)
        viewModel.getTvCreditsDataFromApi(mediaId!!)
        watchViewModel = ViewModelProvider(this).get(WatchlistViewModel::class.java)
        // Without an image, a fixed placeholder picture is stored instead
        watchlistModel = if (image != null){
             // Title, overview, genre, vote average and `cins` must all be present in the
             // arguments. A missing one makes its `!!` throw before the view is returned.
             WatchlistModel(mediaId!!,title!!,overview!!,genre!!, image!!,voteAverage!!,cins!!)
        } else {
            WatchlistModel(mediaId!!,title!!,overview!!,genre!!,
            "https://blog.hubspot.com/hubfs/Sales_Blog/famous-movie-quotes.jpg",voteAverage!!,cins!!)
        }
        // The list is declared outside the observer, so each emission of readAllData appends its
        // ids to what earlier emissions added.
        var dbList = arrayListOf<Int>()
        watchViewModel.readAllData.observe(viewLifecycleOwner, Observer { data ->
            for (i in data) {
                dbList.add(i.watchId)
            }
            // The add button and its label are shown only when this item's id is not among the
            // stored watchIds. Nothing in this class hides them again.
            if (!dbList.contains(mediaId) ){
                requireView().findViewById<LottieAnimationView>(R.id.addDb).visibility =View.VISIBLE
                requireView().findViewById<TextView>(R.id.addwatchText).visibility =View.VISIBLE
            }
        })

        // Only the exact value "tv" selects the TV observers. Any other value goes to the movie
        // observers.
        if (cins == "tv") {
            observeTvTrailer()
            observeTvCredits()
        } else {
            observeTrailerVideo()
            observeMovieCredits()
        }
        bottomRecycler = view.findViewById(R.id.bottom_recycler)
        val btLayoutManager = LinearLayoutManager(context)
        btLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        bottomRecycler.layoutManager = btLayoutManager

        return view

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With an image, the spinner is hidden and the picture is loaded. Without one, the image
        // view is hidden and the spinner stays visible, since no other code here hides this
        // spinner.
        if (image != null){
            requireView().findViewById<ProgressBar>(R.id.bottom_sheet_progress).visibility = View.GONE
            requireView().findViewById<RoundedImageView>(R.id.bottom_sheet_image)?.let {
                it.downloadUrl(
                    image!!
                )
            }
        } else {
            requireView().findViewById<RoundedImageView>(R.id.bottom_sheet_image).visibility = View.GONE
            requireView().findViewById<ProgressBar>(R.id.bottom_sheet_progress).visibility = View.VISIBLE
        }
        requireView().findViewById<MaterialTextView>(R.id.bottom_sheet_name).text = title
        requireView().findViewById<MaterialTextView>(R.id.bottom_sheet_overview).text = overview
        requireView().findViewById<MaterialTextView>(R.id.bottom_sheet_genre).text = genre
        // Appends the scale to the raw string, so "7.5" is shown as "7.5/10".
        requireView().findViewById<MaterialTextView>(R.id.bottom_sheet_vote_Average).text =
            "$voteAverage/10"
        bottomRecycler.adapter = trailerAdapter
        // This flag is local to this view and starts false each time the view is created. The
        // click listener captures it.
        var isCheckedDone = false

        val lottieButton = view.findViewById<LottieAnimationView>(R.id.addDb)
        lottieButton.setOnClickListener {
            // A second tap plays the animation in reverse and clears the flag. It does not remove
            // the stored entry, so a third tap inserts the same model again.
            if (isCheckedDone) {
                lottieButton.speed = -1F
                lottieButton.playAnimation()
                isCheckedDone = false
            } else {
                lottieButton.speed = 1F
                lottieButton.playAnimation()
                isCheckedDone = true
                insertDataToDatabase()
            }

        }

    }

    private fun insertDataToDatabase() {
        // watchlistModel is always assigned in onCreateView before any click can happen. The toast
        // is shown without waiting for the insert to finish.
        watchViewModel.addWatchlist(watchlistModel!!)
        Toast.makeText(
            requireContext(),
            "Succes Added Watchlist!",
            Toast.LENGTH_LONG
        ).show()
    }


    private fun observeTvCredits(){
        viewModel.tvCredits.observe(viewLifecycleOwner, Observer { tvCredit ->
            var names = StringBuilder()
            // Each name is followed by a comma, so a cast of A and B reads "A,B," with a trailing
            // comma. Only this TV path keeps the string in `cast`.
            if (tvCredit.cast.isNotEmpty()){
                for (e in tvCredit.cast) {
                    names.append(e.name).append(",")
                }

                 requireView().findViewById<MaterialTextView>(R.id.castText).text = names.toString()
                this.cast = names.toString()
            } else {
                requireView().findViewById<MaterialTextView>(R.id.castText).text = "Empty Cast Data"
            }

        })
    }

    private fun observeMovieCredits(){
        viewModel.movieCredits.observe(viewLifecycleOwner, Observer { movieCredits->
            var names = StringBuilder()
            // Builds the same comma-ended list as the TV credits observer but does not store it in
            // `cast`. An empty cast shows a fixed message instead.
            if (movieCredits.cast.isNotEmpty()){
                for (e in movieCredits.cast) {
                    names.append(e.name).append(",")
                }
                requireView().findViewById<MaterialTextView>(R.id.castText).text = names.toString()
            } else {
                requireView().findViewById<MaterialTextView>(R.id.castText).text = "Empty Cast Data"
            }
        })
    }

    fun observeTvTrailer() {
        // When data arrives, the spinner is hidden, the row is shown, and the adapter's list is
        // replaced with this result.
        viewModel.tvTrailer.observe(viewLifecycleOwner, Observer { data ->
            requireView().findViewById<ProgressBar>(R.id.trailerLoadingProgress).visibility = View.GONE
            bottomRecycler.visibility = View.VISIBLE
            trailerAdapter.updateTrailer(data.results)
        })
        viewModel.tvTrailerError.observe(viewLifecycleOwner, Observer { isError ->
            if (isError) requireView().findViewById<TextView>(R.id.trailerErrorText).visibility =  View.VISIBLE
            else requireView().findViewById<TextView>(R.id.trailerErrorText).visibility =  View.GONE
        })
        // Loading hides the error text and the row. When loading ends, only the spinner is hidden,
        // and the row reappears only when data is emitted.
        viewModel.tvTrailerLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) {
                requireView().findViewById<ProgressBar>(R.id.trailerLoadingProgress)
                    .visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.trailerErrorText).visibility =  View.GONE
                bottomRecycler.visibility = View.GONE
            } else requireView().findViewById<ProgressBar>(R.id.trailerLoadingProgress).visibility = View.GONE
        })
    }

    fun observeTrailerVideo() {
        // Mirrors observeTvTrailer for the movie LiveData and shares the same spinner, error text
        // and recycler.
        viewModel.movieTrailer.observe(viewLifecycleOwner, Observer { data ->
            requireView().findViewById<ProgressBar>(R.id.trailerLoadingProgress).visibility = View.GONE
            bottomRecycler.visibility = View.VISIBLE
            trailerAdapter.updateTrailer(data.results)
        })
        viewModel.movieTrailerError.observe(viewLifecycleOwner, Observer { isError ->
            if (isError) {
                requireView().findViewById<TextView>(R.id.trailerErrorText).visibility =  View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.trailerErrorText).visibility =  View.GONE
            }
        })
        // While loading, the row and any earlier error are hidden. A false value only hides the
        // spinner and leaves the error and row to their own observers.
        viewModel.movieTrailerLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) {
                requireView().findViewById<ProgressBar>(R.id.trailerLoadingProgress)
                    .visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.trailerErrorText).visibility =  View.GONE
                bottomRecycler.visibility = View.GONE
            } else {
                requireView().findViewById<ProgressBar>(R.id.trailerLoadingProgress).visibility =
                    View.GONE
            }
        })
    }

}
