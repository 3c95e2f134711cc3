/*
 * Lists watchlist entries, each row with a poster, a name and a button. A tap on the button calls
 * deleteWatchlist, and a tap anywhere else on the row calls selectedWatchlist. The entries start
 * empty and are replaced wholesale by setData, which redraws all rows. The binding code and both
 * click handlers read the watchedList field, so they always see the list that was last passed to
 * setData.
 */
package com.valterix.randomoviegenerator.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.model.WatchlistModel
import com.valterix.randomoviegenerator.utils.downloadUrl
import com.makeramen.roundedimageview.RoundedImageView

class WatchedRecyclerViewAdapter (val selectedWatchlist: SelectedWatchlist) :
    RecyclerView.Adapter<WatchedRecyclerViewAdapter.ViewHolder>() {
    /**
     * The empty start makes getItemCount return 0, so no row is created or bound until setData
     * runs.
     */
    private var watchedList = emptyList<WatchlistModel>()
    private var isSelected = false

    /**
     * A single callback object handles both actions, so the caller decides what deleting or
     * selecting an entry does.
     */
    interface SelectedWatchlist {
        fun selectedWatchlist(sWatch: WatchlistModel)
        fun deleteWatchlist(sWatch: WatchlistModel)
    }

    inner class ViewHolder(view: View) :  RecyclerView.ViewHolder(view) {
        var watchedButton: MaterialButton = view.findViewById(R.id.iWatched)
        init {
            watchedButton.setOnClickListener {
                // Both listeners drop taps when the holder has no position, which would otherwise
                // index watchedList with -1.
                if (absoluteAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                selectedWatchlist.deleteWatchlist(watchedList[absoluteAdapterPosition])
            }
            view.setOnClickListener {
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                selectedWatchlist.selectedWatchlist(watchedList[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.fragment_watched, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val watched = watchedList[position]
        // The image and text views are looked up from itemView on every bind, rather than kept in
        // the holder as watchedButton is.
        val imageWatched = holder.itemView.findViewById<RoundedImageView>(R.id.imageWatched)
        imageWatched.downloadUrl(watched.poster)
        holder.itemView.findViewById<TextView>(R.id.textWatched).text = watched.name
    }

    override fun getItemCount() = watchedList.size

    fun setData(watchlistModel: List<WatchlistModel>) {
        // The given list is stored by reference, not copied. Later changes the caller makes to it
        // appear on screen only after another notify call.
        this.watchedList = watchlistModel
        notifyDataSetChanged()
    }

}
