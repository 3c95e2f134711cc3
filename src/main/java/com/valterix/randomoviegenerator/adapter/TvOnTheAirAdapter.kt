/*
 * Shows TV shows that are on the air as rows with an image and a name, and reports a tapped show
 * through the SelectedTvOnTheAir callback. A single mutable tvOnTheAirs list backs the binding
 * code, the item count and the click handler. updateTvOnTheAirList replaces the list's contents in
 * place and then refreshes the whole view.
 */
package com.valterix.randomoviegenerator.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.model.TvModel
import com.valterix.randomoviegenerator.utils.downloadUrl

class TvOnTheAirAdapter(val tvOnTheAirs : ArrayList<TvModel.Tv>,
                        val selectedTvOnTheAir: SelectedTvOnTheAir) : RecyclerView.Adapter<TvOnTheAirAdapter.ViewHolder>() {

    interface SelectedTvOnTheAir {
        fun selectedTvOnTheAir(sTv: TvModel.Tv)
    }
    /**
     * Each holder finds its image and name views once, when the layout is inflated. Later binds
     * reuse these references.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val horimage: ImageView = itemView.findViewById(R.id.horimage)
        val movieName: TextView = itemView.findViewById(R.id.movieName)
        init {
            itemView.setOnClickListener {
                // Taps on a row with no adapter position are ignored, because indexing tvOnTheAirs
                // with -1 would throw.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                selectedTvOnTheAir.selectedTvOnTheAir(tvOnTheAirs[adapterPosition])
            }


        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.hor_recycler_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.horimage.downloadUrl(tvOnTheAirs[position].image)
        holder.movieName.text = tvOnTheAirs[position].name
    }

    override fun getItemCount() = tvOnTheAirs.size

    fun updateTvOnTheAirList(newTvOnTheAirList: ArrayList<TvModel.Tv>) {
        // The list object given at construction is emptied and refilled, so the caller that passed
        // it in sees the new contents as well.
        tvOnTheAirs.clear()
        tvOnTheAirs.addAll(newTvOnTheAirList)
        notifyDataSetChanged()
    }
}
