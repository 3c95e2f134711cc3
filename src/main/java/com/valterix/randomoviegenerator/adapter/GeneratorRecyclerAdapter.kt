/*
 * Renders tappable genre rows and tracks which genres the user has picked. Each bind installs a
 * click listener that flips the row's style and the genre's isSelected flag, adds or removes the
 * genre in selectList, and reports through GenresListener; getSelectedGenre returns a copy of that
 * selection.
 */
package com.valterix.randomoviegenerator.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.model.MovieModel
import com.valterix.randomoviegenerator.utils.GenresListener

class GeneratorRecyclerAdapter(
    private var genres: ArrayList<MovieModel.MovieGenre>,
    private var genresListener: GenresListener
) : RecyclerView.Adapter<GeneratorRecyclerAdapter.ViewHolder>() {

    /**
     * Genres picked by taps, in tap order; updateGenreList leaves it unchanged.
     */
    private var selectList = ArrayList<MovieModel.MovieGenre>()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var constraint: ConstraintLayout = itemView.findViewById(R.id.layoutConstraint)
        var listText: TextView = itemView.findViewById(R.id.listText)
        var imageSelected: ImageView = itemView.findViewById(R.id.imageSelected)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.list_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val genre = genres[position]
        holder.listText.text = genre.genreName

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // While isSelected is true, a tap highlights the row, records the genre and clears
                // the flag; the next tap reverses all three.
                if (genre.isSelected) {
                    holder.listText.setTextColor(holder.itemView.resources.getColor(R.color.checkmark))
                    holder.constraint.setBackgroundResource(R.drawable.genre_selected_background)
                    holder.imageSelected.visibility = View.VISIBLE
                    genre.isSelected = false
                    selectList.add(genre)
                    genresListener.onGenreAction(true)
                } else {
                    holder.listText.setTextColor(holder.itemView.resources.getColor(R.color.banner_bg_light))
                    holder.constraint.setBackgroundResource(R.drawable.genre_background)
                    holder.imageSelected.visibility = View.GONE
                    genre.isSelected = true
                    selectList.remove(genre)
                    // Example: with two genres picked, one removal leaves size 1 and sends
                    // nothing; the second leaves 0 and sends onGenreAction(false), while every add
                    // sends true.
                    if (getSelectedGenre().size == 0) {
                        genresListener.onGenreAction(false)
                    }
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return genres.size
    }

    /** getters */
    fun getSelectedGenre(): ArrayList<MovieModel.MovieGenre> {
        // Builds a new list, so callers can change the result without touching selectList.
        val list = ArrayList<MovieModel.MovieGenre>()
        selectList.forEach {
            list.add(it)
        }
        return list
    }

    /**
     * Refills the constructor's list in place rather than replacing it, then redraws every row.
     */
    fun updateGenreList(newGenreList: ArrayList<MovieModel.MovieGenre>) {
        genres.clear()
        genres.addAll(newGenreList)
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so a holder is reused only for the position it was
     * created for.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
