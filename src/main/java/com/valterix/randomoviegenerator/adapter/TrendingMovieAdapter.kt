/*
 * Shows trending movies as row items that have an image and a title, and passes a tapped movie to
 * the SelectedTrendMovie callback given at construction. The binding code, the click handler and
 * getItemCount all read the single trendingMovies list. updateTrendingMovieList refills that list
 * in place and then redraws every row.
 */
package com.valterix.randomoviegenerator.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.model.MovieModel
import com.valterix.randomoviegenerator.utils.downloadUrl

/**
 * The constructor's list is kept as the backing store and is changed in place later. The caller's
 * list object therefore changes too, and any other change to it needs a notify call before the
 * view shows it.
 */
class TrendingMovieAdapter(val trendingMovies : ArrayList<MovieModel.Movie>,
                           val selectedTrendMovie: SelectedTrendMovie) : RecyclerView.Adapter<TrendingMovieAdapter.ViewHolder>() {

    interface SelectedTrendMovie {
        fun selectedTrendMovie(sMovie: MovieModel.Movie)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val horimage: ImageView = itemView.findViewById(R.id.horimage)
        val movieName: TextView = itemView.findViewById(R.id.movieName)
        init {
            itemView.setOnClickListener {
                // A row being removed or not yet laid out has NO_POSITION (-1). Returning early
                // here stops the list from being indexed with -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                selectedTrendMovie.selectedTrendMovie(trendingMovies[adapterPosition])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.hor_recycler_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.horimage.downloadUrl(trendingMovies[position].image)
        holder.movieName.text = trendingMovies[position].title
    }

    override fun getItemCount() = trendingMovies.size

    fun updateTrendingMovieList(newTrendingMovieList: ArrayList<MovieModel.Movie>) {
        // Clearing and refilling the same list keeps every reader on one source.
        // notifyDataSetChanged then rebinds all visible rows, because no finer range of changes is
        // reported.
        trendingMovies.clear()
        trendingMovies.addAll(newTrendingMovieList)
        notifyDataSetChanged()
    }
}
