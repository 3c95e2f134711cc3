package com.valterix.randomoviegenerator

import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.valterix.randomoviegenerator.db.WatchlistDatabase
import com.valterix.randomoviegenerator.model.WatchlistModel
import com.valterix.randomoviegenerator.service.WatchlistDao
import com.valterix.randomoviegenerator.utils.IMAGE_BASE_URL
import com.valterix.randomoviegenerator.view.BASE_URL
import com.valterix.randomoviegenerator.view.FeedBottomSheet
import com.valterix.randomoviegenerator.view.MainActivity

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import stubs.tmdb.TmdbServer

/**
 * Starts the TMDB stand-in on loopback and points the app's base-URL settings at it.
 */
fun startTmdb(): TmdbServer {
    val server = TmdbServer().start()
    BASE_URL = server.baseUrl
    IMAGE_BASE_URL = server.imageBaseUrl
    return server
}

/**
 * Runs the main looper until [done] holds, giving the app's request threads time to answer.
 */
fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out waiting" }
        Thread.sleep(20)
    }
}

/**
 * Lays the list out on a phone-sized area and gives back its rows, as a user would see them.
 */
fun rows(list: RecyclerView): List<View> {
    list.measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
    )
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it) }
}

fun text(view: View, id: Int): String = view.findViewById<TextView>(id).text.toString()

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/**
 * The fragment that the navigation host shows now.
 */
fun shownFragment(main: MainActivity): Fragment =
    main.supportFragmentManager.findFragmentById(R.id.fragment)!!.childFragmentManager.fragments.first()

/**
 * Taps a bottom-bar tab and gives back the screen it shows.
 */
fun openTab(main: MainActivity, tab: Int): Fragment {
    main.findViewById<View>(R.id.bottomBar).findViewById<View>(tab).performClick()
    shadowOf(Looper.getMainLooper()).idle()
    return shownFragment(main)
}

/**
 * Waits for the details sheet that [host] opened and gives back its view.
 */
fun sheetOf(host: Fragment): View {
    waitFor { (host.childFragmentManager.findFragmentByTag("bottomFragment") as? FeedBottomSheet)?.view != null }
    return host.childFragmentManager.findFragmentByTag("bottomFragment")!!.requireView()
}

fun watchlistDao(): WatchlistDao =
    WatchlistDatabase.getDatabase(RuntimeEnvironment.getApplication()).watchlistDao()

/**
 * The stored watchlist entries, read through the DAO's LiveData as the screens read them.
 */
fun stored(): List<WatchlistModel> {
    val data = watchlistDao().readAllData()
    var entries: List<WatchlistModel>? = null
    val observer = Observer<List<WatchlistModel>> { entries = it }
    data.observeForever(observer)
    waitFor { entries != null }
    data.removeObserver(observer)
    return entries!!
}

fun storedNames(): List<String> = stored().map { it.name }
