/*
 * Feeds a ViewPager2 slider of upcoming movies that keeps growing: binding the second-to-last page
 * posts a runnable that doubles the list. Taps report the movie at the holder's current position
 * through SelectedUpcoming, and add inserts a single item with an insertion notice.
 */
package com.valterix.randomoviegenerator.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.model.MovieModel
import com.valterix.randomoviegenerator.utils.downloadUrl
import com.makeramen.roundedimageview.RoundedImageView

class SliderAdapter(
    var upcoming: ArrayList<MovieModel.Movie>,
    var viewPager2: ViewPager2,
    var selectedUpcoming: SelectedUpcoming
) : RecyclerView.Adapter<SliderAdapter.SliderViewHolder>() {

    /**
     * position must be in 0..size or ArrayList.add throws.
     */
    fun add(item: MovieModel.Movie, position: Int) {
        upcoming.add(position, item)
        notifyItemInserted(position)
    }

    // Appends the list to itself so the slider keeps scrolling
    private val runnable = Runnable {
        // addAll copies the list's current elements before appending, so size doubles and the same
        // Movie objects appear twice; for example, 5 becomes 10.
        upcoming.addAll(upcoming)
        notifyDataSetChanged()
    }

    inner class SliderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        init {
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // adapterPosition is read at tap time, so the tapped item still matches after
                    // the list has grown. Until the next layout after a change it is NO_POSITION.
                    if (adapterPosition == RecyclerView.NO_POSITION) return
                    val sUpcoming = upcoming[adapterPosition]
                    selectedUpcoming.selectedUpcoming(sUpcoming)
                }
            })
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderViewHolder {
        return SliderViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.slider_item_container,
                parent, false
            )
        )
    }

    override fun onBindViewHolder(holder: SliderViewHolder, position: Int) {
        holder.itemView.findViewById<RoundedImageView>(R.id.imageSlide)
            .downloadUrl(upcoming[position].image)

        holder.itemView.findViewById<TextView>(R.id.upcomingDate).text =
            upcoming.get(position).releaseDate
        holder.itemView.findViewById<TextView>(R.id.upcomingTitle).text =
            upcoming.get(position).title

        // Example: with 5 items, binding position 3 posts the growth to 10, and binding position 8
        // later grows it to 20.
        if (position == upcoming.size - 2) {
            // Posting runs the change after the current layout pass, since RecyclerView rejects
            // data notifications while it is computing a layout.
            viewPager2.post(runnable)
        }
    }

    override fun getItemCount(): Int {
        return upcoming.size
    }

    interface SelectedUpcoming {
        fun selectedUpcoming(sUpcoming: MovieModel.Movie)
    }
}
