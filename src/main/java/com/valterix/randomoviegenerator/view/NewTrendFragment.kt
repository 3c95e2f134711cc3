/*
 * Builds a home screen with four horizontal lists (trending movies, now-playing movies, TV on the
 * air, weekly TV), an auto-advancing pager of upcoming movies and two banner ads. Once the view
 * exists, init asks NewTrenViewModel to refresh and attaches three observers for each section: one
 * for the result, one for an error flag and one for a loading flag. Together they toggle that
 * section's progress bar, error text and list. Movie and TV genre lists are observed into fields,
 * so a tap can pass them, with the item's genres, to genreNameMaker or genreTvMaker. Each tap
 * arrives through an adapter callback and opens a FeedBottomSheet carrying the item's details in a
 * Bundle, while a Timer started with the view drives the pager.
 */
package com.valterix.randomoviegenerator.view

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.CompositePageTransformer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.adapter.NewMovieAdapter
import com.valterix.randomoviegenerator.adapter.SliderAdapter
import com.valterix.randomoviegenerator.adapter.TrendingMovieAdapter
import com.valterix.randomoviegenerator.adapter.TvOnTheAirAdapter
import com.valterix.randomoviegenerator.adapter.TvWeeklyAdapter
import com.valterix.randomoviegenerator.model.MovieModel
import com.valterix.randomoviegenerator.model.TvModel
import com.valterix.randomoviegenerator.utils.genreNameMaker
import com.valterix.randomoviegenerator.utils.genreTvMaker
import com.valterix.randomoviegenerator.viewmodel.NewTrenViewModel
import java.util.Timer
import java.util.TimerTask
import kotlin.math.abs

/**
 * Acts as the click listener for all five adapters; each adapter receives this fragment and calls
 * back one of the selected* methods, and every one of them opens the same bottom sheet.
 */
class NewTrendFragment : Fragment(), NewMovieAdapter.SelectedMovie,
    TrendingMovieAdapter.SelectedTrendMovie, TvOnTheAirAdapter.SelectedTvOnTheAir,
    TvWeeklyAdapter.SelectedTvWeekly, SliderAdapter.SelectedUpcoming {

    /**
     * Set in init; every observe* method reads it, so init must assign it before calling them.
     */
    private lateinit var viewModel: NewTrenViewModel
    /**
     * The four list adapters are built once per fragment instance with empty lists and filled
     * later by the observers, so they outlive a destroyed view and are reattached each time init
     * runs.
     */
    private val trendingMovieAdapter = TrendingMovieAdapter(arrayListOf(), this)
    private val newMovieAdapter = NewMovieAdapter(arrayListOf(), this)
    private val tvOnTheAirAdapter = TvOnTheAirAdapter(arrayListOf(), this)
    private val tvWeeklyAdapter = TvWeeklyAdapter(arrayListOf(), this)
    /**
     * Filled by observeGenres and observeTvGenres; until those observers fire they stay null and
     * are handed to the genre makers as null.
     */
    private var genreList: ArrayList<MovieModel.MovieGenre>? = null
    private var genreTvList: ArrayList<TvModel.TvGenres>? = null
    /**
     * Nullable page totals; in this code only totalPageTvOnTheAir receives a value, from the
     * on-the-air result.
     */
    private var totalPageNowPlaying: Int? = null
    private var totalPageUpcoming: Int? = null
    private var totalPageTvOnTheAir: Int? = null
    /**
     * Index handed to the pager on the next slide-show tick; it grows by one per tick and is reset
     * to 0 when it reaches Int.MAX_VALUE.
     */
    private var current_position = 0
    /**
     * Held so onDestroyView can cancel the schedule; createSlideShow replaces it with a new Timer
     * each time a view is created.
     */
    private var timer: Timer? = null
    private lateinit var viewPagerSlider: ViewPager2
    /**
     * Ends up referring to the bottom banner, because the top banner is loaded first through this
     * same field.
     */
    lateinit var mAdView: AdView
    /**
     * Reset to an empty list each time observeUpcomingMovieLiveData runs.
     */
    lateinit var upcomingMovie: ArrayList<MovieModel.Movie>
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // Starts the Mobile Ads SDK in onCreate, which runs before onCreateView loads the two
        // banners.
        MobileAds.initialize(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val root = inflater.inflate(R.layout.fragment_new_trend, container, false)
        // Each banner gets its own AdRequest; once both are loaded, the reused field points at the
        // bottom banner.
        mAdView = root.findViewById(R.id.trendBannerTop)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)
        mAdView = root.findViewById(R.id.trendBannerBottom)
        val adRequest2 = AdRequest.Builder().build()
        mAdView.loadAd(adRequest2)
        return root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Assigned before init because createSlideShow and the upcoming observer both use this
        // lateinit field.
        viewPagerSlider = view.findViewById(R.id.viewPagerImageSlider)
        // Runs here rather than in onCreateView because init relies on requireView() and
        // viewLifecycleOwner, which are available once the view has been created.
        init()
    }

    fun init() {
        createSlideShow()
        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // comes back when the view is rebuilt. refreshData is called before the observers attach,
        // but LiveData hands each new active observer its latest value, so results that already
        // arrived still reach the lists.
        viewModel = ViewModelProvider(this).get(NewTrenViewModel::class.java)
        viewModel.refreshData()
        // A LayoutManager can be attached to only one RecyclerView, so each of the four lists gets
        // its own horizontal manager.
        var layoutManager =
            LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        var layoutManager2 =
            LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        var layoutManager3 =
            LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        var layoutManager4 =
            LinearLayoutManager(context).apply { orientation = LinearLayoutManager.HORIZONTAL }
        requireView().findViewById<RecyclerView>(R.id.trendingMovieRecycler).layoutManager =
            layoutManager
        requireView().findViewById<RecyclerView>(R.id.trendingMovieRecycler).adapter =
            trendingMovieAdapter
        requireView().findViewById<RecyclerView>(R.id.newMovieRecycler).layoutManager = layoutManager2
        requireView().findViewById<RecyclerView>(R.id.newMovieRecycler).adapter = newMovieAdapter
        requireView().findViewById<RecyclerView>(R.id.tvOnTheAirRecycler).layoutManager = layoutManager3
        requireView().findViewById<RecyclerView>(R.id.tvOnTheAirRecycler).adapter = tvOnTheAirAdapter
        requireView().findViewById<RecyclerView>(R.id.tvTrendRecycler).layoutManager = layoutManager4
        requireView().findViewById<RecyclerView>(R.id.tvTrendRecycler).adapter = tvWeeklyAdapter
        // All observers are bound to viewLifecycleOwner, so they are dropped when the view is
        // destroyed and added again by the next init call.
        observeTrendingMovieLiveData()
        observeUpcomingMovieLiveData()
        observeNowPlayingMovieLiveData()
        observeTvOnTheAirLiveData()
        observeTvWeeklyLiveData()
        observeGenres()
        observeTvGenres()
    }

    private fun observeTvWeeklyLiveData() {
        // A new result hides the spinner, shows the list and replaces the adapter's items; the
        // error text is left as it is.
        viewModel.tvWeekly.observe(viewLifecycleOwner, object : Observer<TvModel.TvResult> {
            override fun onChanged(result: TvModel.TvResult) {
                requireView().findViewById<ProgressBar>(R.id.tvTrendProgress).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.tvTrendRecycler).visibility =
                    View.VISIBLE
                tvWeeklyAdapter.updateTvWeeklyList(result.results)
            }
        })

        // The error flag toggles only the error text; the spinner and the list are left to the
        // other two observers.
        viewModel.tvWeeklyError.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<TextView>(R.id.tvTrendError).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tvTrendError).visibility = View.GONE
                }
            }

        })
        // true means a request is in flight: the spinner is shown and the error text and list are
        // hidden. false only hides the spinner, so the list stays hidden until the result observer
        // makes it visible again.
        viewModel.tvWeeklyLoading.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<ProgressBar>(R.id.tvTrendProgress).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTrendError).visibility = View.GONE
                    requireView().findViewById<RecyclerView>(R.id.tvTrendRecycler).visibility =
                        View.GONE
                } else
                requireView().findViewById<ProgressBar>(R.id.tvTrendProgress).visibility = View.GONE
            }

        })
    }

    private fun observeTvOnTheAirLiveData() {
        // Same result, error and loading pattern as the weekly section, for the on-the-air list.
        viewModel.tvOnTheAir.observe(viewLifecycleOwner, object : Observer<TvModel.TvResult> {
            override fun onChanged(result: TvModel.TvResult) {
                requireView().findViewById<ProgressBar>(R.id.tvOnTheAirProgress).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.tvOnTheAirRecycler).visibility =
                    View.VISIBLE
                tvOnTheAirAdapter.updateTvOnTheAirList(result.results)
                // Keeps the page count that arrived with the result.
                totalPageTvOnTheAir = result.totalPages
                Log.d("tvontheair", "observeTvOnTheAirLiveData: ${result.results}")
            }

        })

        viewModel.tvOnTheAirError.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<TextView>(R.id.tvOnTheAirError).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tvOnTheAirError).visibility =
                        View.GONE
                }
            }

        })
        viewModel.tvOnTheAirLoading.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<ProgressBar>(R.id.tvOnTheAirProgress).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvOnTheAirError).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.tvOnTheAirRecycler).visibility =
                        View.GONE
                } else
                requireView().findViewById<ProgressBar>(R.id.tvOnTheAirProgress).visibility =
                    View.GONE

            }

        })

    }

    fun observeNowPlayingMovieLiveData() {
        // Same three-observer pattern, for now-playing movies shown in newMovieRecycler.
        viewModel.nowPlayingMovies.observe(viewLifecycleOwner, object : Observer<MovieModel.MovieResult> {
            override fun onChanged(result: MovieModel.MovieResult) {
                requireView().findViewById<ProgressBar>(R.id.nowPlayingProgress).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.newMovieRecycler).visibility =
                    View.VISIBLE
                newMovieAdapter.updateNowPlayingMovieList(result.results)
            }

        })
        viewModel.nowPlayingError.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<TextView>(R.id.nowPlayingError).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.nowPlayingError).visibility =
                        View.GONE
                }
            }

        })
        viewModel.nowPlayingLoading.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<ProgressBar>(R.id.nowPlayingProgress).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.nowPlayingError).visibility =
                        View.GONE
                    requireView().findViewById<RecyclerView>(R.id.newMovieRecycler).visibility =
                        View.GONE
                } else
                requireView().findViewById<ProgressBar>(R.id.nowPlayingProgress).visibility =
                    View.GONE
            }

        })
    }

    fun observeUpcomingMovieLiveData() {
        upcomingMovie = arrayListOf()
        // The upcoming section has no RecyclerView; its result rebuilds the slider instead of
        // updating an adapter.
        viewModel.upcomingMovies.observe(viewLifecycleOwner, object : Observer<MovieModel.MovieResult> {
            override fun onChanged(result: MovieModel.MovieResult) {
                requireView().findViewById<ProgressBar>(R.id.upcomingProgress).visibility =
                    View.GONE
                // Both the upcomingPager view and the slider are made visible here, while the
                // loading observer hides only the slider.
                requireView().findViewById<View>(R.id.upcomingPager).visibility = View.VISIBLE
                viewPagerSlider.visibility = View.VISIBLE
                // Every result builds a fresh SliderAdapter over its list and reapplies the pager
                // settings.
                viewPager(result.results)

            }

        })

        viewModel.upcomingError.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<TextView>(R.id.upcomingError).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.upcomingError).visibility =
                        View.GONE
                }
            }

        })

        viewModel.upcomingLoading.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<ProgressBar>(R.id.upcomingProgress).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.upcomingError).visibility = View.GONE
                    // Hides the slider while loading; the result observer shows it again.
                    viewPagerSlider.visibility = View.GONE
                } else
                requireView().findViewById<ProgressBar>(R.id.upcomingProgress).visibility =
                    View.GONE

            }

        })
    }


    fun observeTrendingMovieLiveData() {
        // Same three-observer pattern, for the trending-movie list.
        viewModel.trendingMovies.observe(viewLifecycleOwner, object : Observer<MovieModel.MovieResult> {
            override fun onChanged(result: MovieModel.MovieResult) {
                requireView().findViewById<ProgressBar>(R.id.trendMovieProgress).visibility =
                    View.GONE
                requireView().findViewById<RecyclerView>(R.id.trendingMovieRecycler).visibility =
                    View.VISIBLE
                trendingMovieAdapter.updateTrendingMovieList(result.results)
            }

        })
        viewModel.trendingError.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<TextView>(R.id.trendingMovieError).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.trendingMovieError).visibility =
                        View.GONE
                }

            }

        })
        // As in the other sections, a false flag only hides the spinner, and the list reappears
        // only when a result arrives.
        viewModel.trendingLoading.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) {
                    requireView().findViewById<ProgressBar>(R.id.trendMovieProgress).visibility =
                        View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.trendingMovieRecycler).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.trendingMovieError).visibility =
                        View.GONE
                } else {
                    requireView().findViewById<ProgressBar>(R.id.trendMovieProgress).visibility =
                        View.GONE
                }

            }

        })
    }


    private fun viewPager(upcomingList: ArrayList<MovieModel.Movie>) {

        // The adapter also receives the pager itself and this fragment as its selection listener.
        viewPagerSlider.adapter = SliderAdapter(upcomingList, viewPagerSlider, this)

        // you need to have a reference to the internal recyclerView yourself
        viewPagerSlider.clipToPadding = false
        // With clipping off, neighbouring pages can draw into the pager's padding, and
        // offscreenPageLimit 3 keeps up to three pages on each side laid out, ready to slide in.
        viewPagerSlider.clipChildren = false
        viewPagerSlider.offscreenPageLimit = 3
        // ViewPager2 holds its pages in a RecyclerView as its first child; the overscroll effect
        // is turned off on that child.
        val recyclerView: View = viewPagerSlider.getChildAt(0)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        val compositePageTransformer = CompositePageTransformer()
        // MarginPageTransformer(40) puts a 40-pixel gap between pages; the composite applies it
        // and then the scale transformer to every page.
        compositePageTransformer.addTransformer(MarginPageTransformer(40))
        compositePageTransformer.addTransformer(object : ViewPager2.PageTransformer {
            override fun transformPage(page: View, position: Float) {
                // position is the page's offset from the centre in page widths, and height scales
                // linearly with it. A centred page (0) gets r = 1 and scaleY 1.0, a page half off
                // (±0.5) gets 0.925 and an adjacent page (±1) gets 0.85. Beyond ±1, r turns
                // negative and the scale drops below 0.85.
                val r = 1 - abs(position)
                page.scaleY = 0.85f + r * 0.15f
            }

        })
        viewPagerSlider.setPageTransformer(compositePageTransformer)
    }

    fun createSlideShow() {
        // Handler() binds to the calling thread's Looper; init runs on the main thread, so updater
        // runs there, where views may be changed.
        val handler = Handler()
        val updater: Runnable = Runnable {
            // Wraps the counter before the post-increment could overflow.
            if (current_position == Int.MAX_VALUE) {
                current_position = 0
            }
            // Post-increment: the first tick selects item 0 with a smooth scroll, the next tick
            // item 1, and so on.
            viewPagerSlider.setCurrentItem(current_position++, true)
        }
        timer = Timer()
        // The TimerTask runs on the Timer's own background thread, so it only posts updater to the
        // handler. The first tick comes after 2000 ms, then one every 4000 ms.
        timer?.schedule(object : TimerTask() {
            override fun run() {
                handler.post(updater)
            }
        }, 2000, 4000)

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Each new view starts its own slide show.
        timer?.cancel()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun selectedTrendMovie(sMovie: MovieModel.Movie) {
        // Movie selections fill the sheet's Bundle with cins set to "movie" plus the title, id,
        // vote average, genre text, overview and image.
        val bottomFragment = FeedBottomSheet()
        bottomFragment.show(childFragmentManager, "bottomFragment")
        // genreList may still be null if the genre observer has not fired; it is passed unchanged.
        var genreName = genreNameMaker(sMovie.genres, genreList)
        val bundle = Bundle()
        bundle.putString("cins", "movie")
        bundle.putString("title", sMovie.title)
        bundle.putInt("id", sMovie.id)
        bundle.putString("vote_average", sMovie.voteAverage)
        bundle.putString("genre", genreName)
        bundle.putString("overview", sMovie.overview)
        bundle.putString("image", sMovie.image)
        bottomFragment.arguments = bundle

    }

    /**
     * Builds the same Bundle as selectedTrendMovie, for a now-playing item, and logs the genre
     * text.
     */
    override fun selectedMovie(sMovie: MovieModel.Movie) {
        val bottomFragment = FeedBottomSheet()
        bottomFragment.show(childFragmentManager, "bottomFragment")
        var genreName = genreNameMaker(sMovie.genres, genreList)
        val bundle = Bundle()
        bundle.putString("cins", "movie")
        bundle.putString("title", sMovie.title)
        bundle.putInt("id", sMovie.id)
        bundle.putString("vote_average", sMovie.voteAverage)
        bundle.putString("genre", genreName)
        bundle.putString("overview", sMovie.overview)
        bundle.putString("image", sMovie.image)
        bottomFragment.arguments = bundle
        Log.d("genreidler", "selectedMovie: $genreName ")
    }

    fun observeGenres() {
        viewModel.genresMovie.observe(viewLifecycleOwner, object : Observer<MovieModel.Genres> {
            override fun onChanged(genres: MovieModel.Genres) {
                // Replaces the stored list on each emission; later taps use the newest list.
                genreList = genres.genres
            }

        })

    }

    fun observeTvGenres() {
        viewModel.genresTv.observe(viewLifecycleOwner, object : Observer<TvModel.TvGenresResult> {
            override fun onChanged(result: TvModel.TvGenresResult) {
                // Feeds genreTvMaker in both TV selection handlers.
                genreTvList = result.genres
            }

        })

    }


    /**
     * TV selections use the same keys as the movie handlers, with cins set to "tv", the show's
     * name under title, and genre text built by genreTvMaker from genreTvList.
     */
    override fun selectedTvOnTheAir(sTv: TvModel.Tv) {
        val bottomFragment = FeedBottomSheet()
        bottomFragment.show(childFragmentManager, "bottomFragment")
        var genreName = genreTvMaker(sTv.genres, genreTvList)
        val bundle = Bundle()
        bundle.putString("cins", "tv")
        bundle.putString("title", sTv.name)
        bundle.putInt("id", sTv.id)
        bundle.putString("vote_average", sTv.voteAverage)
        bundle.putString("genre", genreName)
        bundle.putString("overview", sTv.overview)
        bundle.putString("image", sTv.image)
        bottomFragment.arguments = bundle
        Log.d("genreidler", "selectedMovie: $genreName ")
    }

    /**
     * Same Bundle as selectedTvOnTheAir, for a weekly TV item.
     */
    override fun selectedTvWeekly(sTv: TvModel.Tv) {
        val bottomFragment = FeedBottomSheet()
        bottomFragment.show(childFragmentManager, "bottomFragment")
        var genreName = genreTvMaker(sTv.genres, genreTvList)
        val bundle = Bundle()
        bundle.putString("cins", "tv")
        bundle.putString("title", sTv.name)
        bundle.putInt("id", sTv.id)
        bundle.putString("vote_average", sTv.voteAverage)
        bundle.putString("genre", genreName)
        bundle.putString("overview", sTv.overview)
        bundle.putString("image", sTv.image)
        bottomFragment.arguments = bundle
        Log.d("genreidler", "selectedMovie: $genreName ")
    }

    /**
     * Called by SliderAdapter for a tapped upcoming movie; builds the same movie Bundle, with
     * genres resolved against genreList.
     */
    override fun selectedUpcoming(sUpcoming: MovieModel.Movie) {
        val bottomFragment = FeedBottomSheet()
        bottomFragment.show(childFragmentManager, "bottomFragment")
        var genreName = genreNameMaker(sUpcoming.genres, genreList)
        val bundle = Bundle()
        bundle.putString("cins", "movie")
        bundle.putString("title", sUpcoming.title)
        bundle.putInt("id", sUpcoming.id)
        bundle.putString("vote_average", sUpcoming.voteAverage)
        bundle.putString("genre", genreName)
        bundle.putString("overview", sUpcoming.overview)
        bundle.putString("image", sUpcoming.image)
        bottomFragment.arguments = bundle
    }


}
