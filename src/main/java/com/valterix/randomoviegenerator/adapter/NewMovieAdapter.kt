/*
 * Shows a row of movies with poster and title, and reports the tapped movie through the
 * SelectedMovie callback. The click listener is set once per holder and looks up the movie by its
 * current adapter position, while updateNowPlayingMovieList replaces the list contents in place.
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

class NewMovieAdapter(val newMovies: ArrayList<MovieModel.Movie>, val selectedMovie: SelectedMovie) :
    RecyclerView.Adapter<NewMovieAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val horimage: ImageView = itemView.findViewById(R.id.horimage)
        val movieName: TextView = itemView.findViewById(R.id.movieName)

        init {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The position is read at tap time; it is NO_POSITION while a pending change
                    // has not yet been laid out, and the tap is then ignored.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    val sMovie = newMovies.get(adapterPosition)
                    selectedMovie.selectedMovie(sMovie)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.hor_recycler_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.horimage.downloadUrl(newMovies[position].image)
        holder.movieName.text = newMovies[position].title
    }

    override fun getItemCount(): Int {
        return newMovies.size
    }

    interface SelectedMovie {
        fun selectedMovie(sMovie: MovieModel.Movie)
    }

    /**
     * Mutates the list given to the constructor, so its reference stays the same, then redraws all
     * rows.
     */
    fun updateNowPlayingMovieList(newMovieList: ArrayList<MovieModel.Movie>) {
        newMovies.clear()
        newMovies.addAll(newMovieList)
        notifyDataSetChanged()
    }
}
