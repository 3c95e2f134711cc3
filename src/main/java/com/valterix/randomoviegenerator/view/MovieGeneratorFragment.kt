/*
 * Lets the user pick a year range, a minimum rating and genres, then requests matching movies
 * through the view model and opens a random movie screen with those filters. onViewCreated calls
 * init, which sets up the pickers and seek bar, starts the genre load and wires the generate
 * button. Genre LiveData fills the adapter, and onGenreAction, the GenresListener callback, shows
 * or hides that button. A click builds date and genre strings and requests page 1; the observed
 * total page count picks randomPage, which a delayed task reads before showing RandomMovieScreen.
 * Banner and interstitial ads are set up in onCreate and loaded with the view.
 */
package com.valterix.randomoviegenerator.view

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.material.button.MaterialButton
import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.adapter.GeneratorRecyclerAdapter
import com.valterix.randomoviegenerator.model.MovieModel
import com.valterix.randomoviegenerator.utils.GenresListener
import com.valterix.randomoviegenerator.viewmodel.MovieGeneratorViewModel
import kotlin.random.Random

class MovieGeneratorFragment : Fragment(), GenresListener {

    lateinit var genreAdapter: GeneratorRecyclerAdapter
    private var genreList: ArrayList<MovieModel.MovieGenre>? = null
    /**
     * Minimum rating sent as discover_average: half the seek bar progress, so 0 to 10 in steps of
     * 0.5, starting at 1f before the bar is moved.
     */
    var seekBarValue: Float? = null
    /**
     * Displayed year string of the from picker, set in spinnerArrays and on each picker change;
     * null until spinnerArrays runs.
     */
    var fromYearSelected: String? = null
    var toYearSelected: String? = null
    lateinit var mInterstitialAd: InterstitialAd
    lateinit var mAdView: AdView
    /**
     * Latest total page count from the randomMovie LiveData.
     */
    private var totalPage: Int? = null
    /**
     * Page drawn by totalPage(); read by the delayed task on the button click, null until the
     * first result arrives.
     */
    var randomPage: Int? = null
    lateinit var text: ArrayList<String>


    //References ViewModel
    lateinit var viewModel: MovieGeneratorViewModel

   override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
       // Ads are initialised before the interstitial is created and loaded in onCreateView.
       MobileAds.initialize(context)
       mInterstitialAd = InterstitialAd(context)
       // The ad unit must be set here, before loadAd runs in onCreateView.
       mInterstitialAd.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
       //Adapter
       genreAdapter = context?.let { GeneratorRecyclerAdapter(arrayListOf(), this) }!!
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_movie_generator, container, false)
        mAdView = view.findViewById(R.id.generatorBanner)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        // The interstitial is loaded with each new view, and the click handler shows it only if
        // isLoaded is true by then.
        mInterstitialAd.loadAd(AdRequest.Builder().build())
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The progress animation stays hidden until a generate click, and each path out of the
        // click hides it again.
        val lottieAnimation = requireView().findViewById<LottieAnimationView>(R.id.createBtnProgress)
        lottieAnimation.visibility = View.GONE
        init()
    }

    /**
     * Must run after the view exists, since spinnerArrays and the button lookup use requireView;
     * the view model is fetched before its observers are attached, and refreshData starts the
     * genre load that those observers react to.
     */
    fun init() {
        spinnerArrays()
        viewModel = ViewModelProvider(this).get(MovieGeneratorViewModel::class.java)
        viewModel.refreshData()
        val recyclerView = view?.findViewById<RecyclerView>(R.id.checkRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(context)
        recyclerView?.adapter = genreAdapter
        observeGenresMovieLiveData()
        //Generate Button
        requireView().findViewById<MaterialButton>(R.id.generatorCreateButton).setOnClickListener {
            val randomScreen = RandomMovieScreen()
            val lottieAnimation = requireView().findViewById<LottieAnimationView>(R.id.createBtnProgress)
            lottieAnimation.visibility = View.VISIBLE
            val selectedGenres = StringBuilder()
            val selectedGenreID: StringBuilder = StringBuilder()

            // Each genre adds its id and a comma, so ids 28 and 35 give "28,35," with the trailing
            // comma kept in the request.
            for (genre in genreAdapter.getSelectedGenre()) {
                selectedGenres.append("\n").append(genre.genreName)
                selectedGenreID.append(genre.genreId).append(",")

            }


            // Years are compared as strings; all values are four digits, so text order matches
            // numeric order, e.g. "2000" > "1990". Equal years, such as 2010 to 2010, fail and
            // show the year alert.
            if (toYearSelected!! > fromYearSelected!!) {


                // The button shows before any genre is chosen, so this check stops a request
                // with an empty genre list.
                if (genreAdapter.getSelectedGenre().isEmpty()) {
                    alertGenre();
                    val lottieAnimation = requireView().findViewById<LottieAnimationView>(R.id.createBtnProgress)
                    lottieAnimation.visibility = View.GONE
                    return@setOnClickListener

                } else{
                    /** Add SelectedGenre and Year  **/
                    var selectedGenresStart = StringBuilder()
                    var selectedGenresEnd = StringBuilder()

                    // If the interstitial has not finished loading, the request goes ahead without
                    // showing it.
                    if (mInterstitialAd.isLoaded){
                        mInterstitialAd.show()
                    }
                    // A from year of 1990 becomes "1990-01-01" and a to year of 2020 becomes
                    // "2020-01-01", so the range ends on the first day of the to year.
                    selectedGenresStart.append(fromYearSelected.toString()).append("-01").append("-01")
                    selectedGenresEnd.append(toYearSelected.toString()).append("-01").append("-01")
                    Log.d("yearselect", "init: ${selectedGenresEnd.toString()} : ${selectedGenresStart.toString()}" +
                            " : ${seekBarValue} : ${selectedGenreID}")
                    // Page 1 is requested first to learn the total page count; observeTotalPages
                    // then draws the random page from it.
                    viewModel.randomMovieFromApi(1, selectedGenresStart.toString(),
                        selectedGenresEnd.toString(), seekBarValue.toString(),selectedGenreID.toString() )
                    //Local Variable Observables
                    observeTotalPages()

                    // The filters are stored as strings; the page is added later, in the delayed
                    // task.
                    val bundle = Bundle()
                    bundle.putString("from_year", selectedGenresStart.toString())
                    bundle.putString("to_year", selectedGenresEnd.toString())
                    bundle.putString("discover_average", seekBarValue.toString())
                    bundle.putString("genres", selectedGenreID.toString())
                    randomScreen.arguments = bundle
                    // Show the random movie screen after a delay
                    Handler().postDelayed({
                        // The screen may have been left or saved meanwhile; no dialog can show then.
                        if (view == null || isStateSaved) return@postDelayed
                        Log.d("totalpage", "init:  $randomPage ")
                        // If no result has arrived within 4000 ms, page 1 is used; a randomPage
                        // left from an earlier click is reused as it stands.
                        if (randomPage == null) randomPage = 1
                        bundle.putInt("page", randomPage!!)
                        randomScreen.show(childFragmentManager, "randomScreen")
                        val lottieAnimation = requireView().findViewById<LottieAnimationView>(R.id.createBtnProgress)
                        lottieAnimation.visibility = View.GONE
                    }, 4000)
                }

            } else{
                alertYear();
                val lottieAnimation = requireView().findViewById<LottieAnimationView>(R.id.createBtnProgress)
                lottieAnimation.visibility = View.GONE
            }

        }

    }

    /**
     * Cancelable dialog with only a message, shown when the to year is not greater than the from
     * year.
     */
    fun alertYear(){

        val builder = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
        //set message for alert dialog
        builder.setMessage("To Year must be greater than From Year")
        builder.setCancelable(true)


        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()

    }

    /**
     * Cancelable dialog with only a message, shown when the button is pressed with no genre
     * selected.
     */
    fun alertGenre(){

        val builder = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
        //set message for alert dialog
        builder.setMessage("Please, Select Genre")
        builder.setCancelable(true)


        // Create the AlertDialog
        val alertDialog: AlertDialog = builder.create()
        alertDialog.show()

    }

    /**
     * Each result sets totalPage and draws a new randomPage; zero results shows a toast, and
     * totalPage(0) still yields page 1.
     */
    fun observeTotalPages() {
        viewModel.randomMovie.observe(viewLifecycleOwner, Observer {
            totalPage = it.totalPages
            if (totalPage == 0){
                Toast.makeText(requireContext(), "\n" +
                        "There is no such movie", Toast.LENGTH_LONG).show()

            }
            totalPage(totalPage!!)
        })
    }

    /**
     * Stores and returns the drawn page; for to of 0 or 1 the page is 1, since there is no range
     * to draw from.
     */
    fun totalPage(to: Int): Int {

        if (to <= 1){
            randomPage = 1
        }else{
            // The upper bound is exclusive, so the page is drawn from 1 to to. For example, to = 5
            // gives a page between 1 and 5.
            randomPage = Random.nextInt(1,to + 1)
        }
        return randomPage!!
    }

    private fun observeGenresMovieLiveData() {

        // A genre result replaces the adapter list, hides the progress bar and shows the list.
        viewModel.genresMovie.observe(viewLifecycleOwner, Observer {
            genreAdapter.updateGenreList(it.genres)
            this.genreList = it.genres
            requireView().findViewById<ProgressBar>(R.id.genreProgress).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.checkRecyclerView).visibility =
                View.VISIBLE

        })

        // The error flag only toggles the error text; list and progress are left to the other
        // observers.
        viewModel.genreError.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<TextView>(R.id.genreError).visibility = View.VISIBLE
            } else {
                requireView().findViewById<TextView>(R.id.genreError).visibility = View.GONE
            }
        })

        // While loading, the progress bar shows and the list and error text hide; when loading
        // ends, only the progress bar is hidden, and the list is shown by the genre result
        // observer.
        viewModel.genreLoading.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<ProgressBar>(R.id.genreProgress).visibility =
                    View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.checkRecyclerView).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.genreError).visibility = View.GONE
            } else {
                requireView().findViewById<ProgressBar>(R.id.genreProgress).visibility = View.GONE
            }
        })

    }

    /**
     * The pickers hold indexes 0 to 6 and show the year strings, so fromArray[value] turns an
     * index into a year; index 0 gives from "2010" and to "2020".
     */
    private fun spinnerArrays() {

        val fromArray = arrayOf("2010", "2000", "1990", "1980", "1970", "1960", "1950")
        val toArray = arrayOf("2020", "2010", "2000", "1990", "1980", "1970", "1960")
        //numberPicker
        requireView().findViewById<NumberPicker>(R.id.fromYearPicker).apply {
            minValue = 0
            maxValue = fromArray.size -1
            displayedValues = fromArray
            wrapSelectorWheel = true
        }
        // Read directly, because the change listener fires only when the user moves the picker.
        fromYearSelected = fromArray[requireView().findViewById<NumberPicker>(R.id.fromYearPicker).value]
        requireView().findViewById<NumberPicker>(R.id.fromYearPicker)?.setOnValueChangedListener{ picker, oldVal, newVal ->
            fromYearSelected = fromArray[picker.value]
        }

        requireView().findViewById<NumberPicker>(R.id.toYearPicker).apply {
            minValue = 0
            maxValue = toArray.size -1
            displayedValues = toArray
            wrapSelectorWheel = true
        }
        toYearSelected = toArray[requireView().findViewById<NumberPicker>(R.id.toYearPicker).value]
        requireView().findViewById<NumberPicker>(R.id.toYearPicker)?.setOnValueChangedListener{ picker, oldVal, newVal ->
            toYearSelected = toArray[picker.value]
        }


        /**SeekBar**/
        seekBarValue = 1f
        requireView().findViewById<SeekBar>(R.id.ratingSeekBar).apply {
            // With max 20 and the 0.5 factor in getConvertFloat, ratings run from 0 to 10.
            max =20
        }

        requireView().findViewById<SeekBar>(R.id.ratingSeekBar)?.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            // Progress 15 gives seekBarValue 7.5 and the label "Rating: 7.5".
            override fun onProgressChanged(seekBar: SeekBar, progressValue: Int, fromUser: Boolean) {
                // Change value here
                seekBarValue = getConvertFloat(progressValue)
                requireView().findViewById<TextView>(R.id.ratingText).text =
                    "Rating: $seekBarValue"
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
    }

    /**
     * The generate button is visible only while the listener reports true.
     */
    override fun onGenreAction(isSelected: Boolean) {
        if (isSelected) {
            requireView().findViewById<MaterialButton>(R.id.generatorCreateButton).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<MaterialButton>(R.id.generatorCreateButton).visibility =
                View.GONE
        }

    }

    /**
     * Maps seek bar progress to a rating, e.g. 20 gives 10.0 and 3 gives 1.5.
     */
    fun getConvertFloat(intVal: Int): Float {
        return 0.5f * intVal
    }


}
