/*
 * Shows the stored watched list in a three-column grid with a banner ad above it. The data comes
 * from WatchlistViewModel's readAllData, and each emission is pushed into one adapter that lives
 * as long as the fragment. The fragment also handles the adapter's two callbacks: a tap opens
 * FeedBottomSheet with the item's fields, and a delete asks for confirmation first. The observer
 * is registered in onCreateView, while the RecyclerView is attached to the same adapter in
 * onViewCreated.
 */
package com.valterix.randomoviegenerator.view

import android.app.AlertDialog
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.adapter.WatchedRecyclerViewAdapter
import com.valterix.randomoviegenerator.model.WatchlistModel
import com.valterix.randomoviegenerator.viewmodel.WatchlistViewModel

class WatchedFragment : Fragment(), WatchedRecyclerViewAdapter.SelectedWatchlist {

    private lateinit var watchViewModel: WatchlistViewModel
    /**
     * Created along with the fragment, so it outlives any one view and is reattached each time a
     * new view is built.
     */
    private var watchedRecyclerViewAdapter = WatchedRecyclerViewAdapter(this@WatchedFragment)
    lateinit var mAdView : AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Initializes the ads SDK before onCreateView issues the banner request.
        MobileAds.initialize(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val watchedView = inflater.inflate(R.layout.fragment_watched_list, container, false)

        // Banner
        mAdView = watchedView.findViewById(R.id.watchedListBanner)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        // ViewModel
        watchViewModel = ViewModelProvider(this).get(WatchlistViewModel::class.java)
        // Observing with viewLifecycleOwner drops the observer when the view is destroyed, so a
        // recreated view doesn't stack a second one.
        watchViewModel.readAllData.observe(viewLifecycleOwner, object : Observer<List<WatchlistModel>>{
            override fun onChanged(watchlist: List<WatchlistModel>?) {
                // Replaces the adapter's data with the whole list on every change; !! assumes a
                // null list never arrives.
                watchedRecyclerViewAdapter.setData(watchlist!!)
            }
        })

        return watchedView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // RecyclerView
        val mView = requireView().findViewById<RecyclerView>(R.id.watched_list)
        // Three items per row, so seven watched entries fill three rows, with one item in the last
        // row.
        mView.layoutManager = GridLayoutManager(mView.context, 3)
        mView.adapter = watchedRecyclerViewAdapter

        requireView().findViewById<TextView>(R.id.deleteAll).setOnClickListener(View.OnClickListener {
            // Nothing is redrawn here; the grid only changes through setData in the observer.
            watchViewModel.deleteAll()
        })
        super.onViewCreated(view, savedInstanceState)
    }

    override fun selectedWatchlist(sWatch: WatchlistModel) {
        val bottomSheet = FeedBottomSheet()
        // The arguments are set after show(). show() commits its transaction asynchronously, so
        // the sheet isn't created until this method has returned.
        bottomSheet.show(childFragmentManager, "bottomFragment")

        val sendBottom = Bundle()

        // The type goes under "cins" and the id as an Int; the other fields go in as strings.
        sendBottom.putString("cins", sWatch.type)
        sendBottom.putString("title", sWatch.name)
        sendBottom.putInt("id", sWatch.watchId)
        sendBottom.putString("vote_average", sWatch.voteAverage)
        sendBottom.putString("genre",sWatch.genres)
        sendBottom.putString("overview", sWatch.overview)
        sendBottom.putString("image", sWatch.poster)

        bottomSheet.arguments = sendBottom
    }

    override fun deleteWatchlist(sWatch:WatchlistModel) {
        val builder = AlertDialog.Builder(ContextThemeWrapper(requireContext(), R.style.AlertDialogCustom))
        // Only Yes deletes. notifyDataSetChanged redraws from the adapter's current list, and the
        // shortened list reaches it through setData.
        builder.setPositiveButton("Yes"){_, _ ->
            watchViewModel.deleteWatched(sWatch)
            watchedRecyclerViewAdapter.notifyDataSetChanged()
        }
        // No simply closes the dialog without changing anything.
        builder.setNegativeButton("No"){_, _ ->  }
        builder.setTitle("Watched ")
        builder.setMessage("Are you sure you watched to ${sWatch.name} ?")
        builder.create().show()
    }

}
