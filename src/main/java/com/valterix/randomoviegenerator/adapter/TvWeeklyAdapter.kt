/*
 * Shows weekly TV shows as rows with an image and a name, and forwards the tapped show to the
 * SelectedTvWeekly callback. The rows, the count and the click lookup all come from the one
 * tvWeeklys list. updateTvWeeklyList overwrites that list's contents and then asks RecyclerView to
 * rebind everything.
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

class TvWeeklyAdapter(val tvWeeklys : ArrayList<TvModel.Tv>,
                      val selectedTvWeekly: SelectedTvWeekly) : RecyclerView.Adapter<TvWeeklyAdapter.ViewHolder>() {

    interface SelectedTvWeekly {
        fun selectedTvWeekly(sTv: TvModel.Tv)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val horimage: ImageView = itemView.findViewById(R.id.horimage)
        val movieName: TextView = itemView.findViewById(R.id.movieName)
        init {
            itemView.setOnClickListener {
                // This guard drops clicks on a holder that has no position right now, for example
                // during a removal animation. Without it, tvWeeklys would be read at -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                selectedTvWeekly.selectedTvWeekly(tvWeeklys[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.hor_recycler_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The name field is shown here, as in the on-the-air adapter, while the movie adapter
        // shows title.
        holder.horimage.downloadUrl(tvWeeklys[position].image)
        holder.movieName.text = tvWeeklys[position].name
    }

    override fun getItemCount() = tvWeeklys.size

    fun updateTvWeeklyList(newTvWeeklyList: ArrayList<TvModel.Tv>) {
        // The list is cleared and refilled rather than replaced, so this adapter and whoever built
        // it keep sharing one list.
        tvWeeklys.clear()
        tvWeeklys.addAll(newTvWeeklyList)
        notifyDataSetChanged()
    }
}
