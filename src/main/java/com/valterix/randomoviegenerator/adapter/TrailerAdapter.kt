/*
 * Lists a movie's videos as thumbnails with names and opens the matching YouTube page when one is
 * tapped. Both the thumbnail URL and the watch link are built from each video's key. The image is
 * fetched with Coil's shared image loader, and the link is handed to an ACTION_VIEW intent started
 * from the given FragmentActivity.
 */
package com.valterix.randomoviegenerator.adapter

import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import com.valterix.randomoviegenerator.R
import com.valterix.randomoviegenerator.model.MovieModel
import com.makeramen.roundedimageview.RoundedImageView

class TrailerAdapter(val trailers: ArrayList<MovieModel.Video>, val fragmentActivity: FragmentActivity) :
    RecyclerView.Adapter<TrailerAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val thumbnail: RoundedImageView = itemView.findViewById(R.id.youtube_image)
        val trailerName: TextView = itemView.findViewById(R.id.youtube_Text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.bottom_sheet_trailer_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Built once per bind and captured by the click listener below, so each row opens the link
        // for its own key.
        val youtubeLink = "https://www.youtube.com/watch?v=" + trailers[position].key

        val imageLoader = Coil.imageLoader(holder.thumbnail.context)
        val request = ImageRequest.Builder(holder.thumbnail.context)
            .data("https://img.youtube.com/vi/" + trailers[position].key + "/hqdefault.jpg")
            .target(holder.thumbnail)
            .build()
        // Loading is asynchronous, and the image appears in thumbnail when the request completes.
        imageLoader.enqueue(request)
        holder.trailerName.text = trailers[position].name

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                goToUrl(youtubeLink)
            }
        })
    }

    override fun getItemCount(): Int {
        return trailers.size
    }

    /**
     * Parses the URL and lets the system choose the app that handles ACTION_VIEW for it, such as a
     * browser.
     */
    private fun goToUrl(url: String) {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        fragmentActivity.startActivity(intent)
    }

    /**
     * Replaces the contents of the constructor's list in place and redraws every row.
     */
    fun updateTrailer(newTrailerList: ArrayList<MovieModel.Video>) {
        trailers.clear()
        trailers.addAll(newTrailerList)
        notifyDataSetChanged()
    }


}
