package com.valterix.randomoviegenerator

import android.os.Looper
import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.valterix.randomoviegenerator.adapter.NewMovieAdapter
import com.valterix.randomoviegenerator.adapter.SliderAdapter
import com.valterix.randomoviegenerator.adapter.TrendingMovieAdapter
import com.valterix.randomoviegenerator.adapter.TvOnTheAirAdapter
import com.valterix.randomoviegenerator.adapter.TvWeeklyAdapter
import com.valterix.randomoviegenerator.view.MainActivity
import com.valterix.randomoviegenerator.view.SplashScreen

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/**
 * The start: does the host's part for the app. It starts the TMDB stand-in, launches the splash
 * screen, lets its 4 s pass, opens the activity it starts and prints what the feed shows.
 * Run it with the command in the README; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val server = startTmdb()
        try {
            val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
            // This advances the paused main looper by 4 s and runs the tasks the splash posted for
            // that span. The activity it starts is then available as nextStartedActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
            val next = shadowOf(splash).nextStartedActivity
            println("Splash screen finished: ${splash.isFinishing}; it opened ${next.component?.shortClassName}")

            // The main activity is built from the intent the splash started, so it receives that
            // intent's extras.
            val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
            val lists = listOf(
                R.string.upcoming to R.id.viewPagerImageSlider,
                R.string.trending_movies to R.id.trendingMovieRecycler,
                R.string.now_playing to R.id.newMovieRecycler,
                R.string.tv_on_the_air to R.id.tvOnTheAirRecycler,
                R.string.tv_trending_week to R.id.tvTrendRecycler
            )
            // The feed loads over the network, so the run waits until every section has at least
            // one title.
            waitFor { lists.all { titles(main.findViewById(it.second)).isNotEmpty() } }
            for ((heading, id) in lists) {
                println("\n== ${main.getString(heading)}")
                titles(main.findViewById(id)).forEach { println("  $it") }
            }
        } finally {
            server.stop()
        }
    }

    private fun titles(view: View): List<String> {
        // A ViewPager2 is asked first. Any other view is cast to RecyclerView, so a view of
        // another type throws.
        val adapter = (view as? ViewPager2)?.adapter ?: (view as RecyclerView).adapter
        // An unknown adapter gives an empty list, and the wait above could then never succeed.
        return when (adapter) {
            is SliderAdapter -> adapter.upcoming.map { "${it.title} (${it.releaseDate})" }.distinct()
            is TrendingMovieAdapter -> adapter.trendingMovies.map { it.title }
            is NewMovieAdapter -> adapter.newMovies.map { it.title }
            is TvOnTheAirAdapter -> adapter.tvOnTheAirs.map { it.name }
            is TvWeeklyAdapter -> adapter.tvWeeklys.map { it.name }
            else -> emptyList()
        }
    }
}
