/*
 * Shows a list of City entries as tappable image cards with name labels and sends the tapped
 * city's name to an AdapterEventListener. The constructor measures the display once to choose
 * between two item heights. Every bind applies that height, image and name. The click handler
 * looks up the row's current adapter position when it is tapped.
 */
package com.network.app.adapter

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.network.app.R
import com.network.app.model.City

class CityGridAdapter(val context: Context, private val cities: List<City>, private val eventListener: AdapterEventListener) :
    RecyclerView.Adapter<CityGridAdapter.ViewHolder>() {

    /**
     * Set only in init from the display's aspect ratio, then read on every bind to pick the large
     * or normal height dimen.
     */
    var largeDevice = false

    init {
        val displaymetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displaymetrics)
        val height = displaymetrics.heightPixels.toDouble()
        val width = displaymetrics.widthPixels.toDouble()
        // Tall screens (aspect ratio of at least 1.85) get the larger item height
        if (height >= width * 1.85) {
            largeDevice = true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_city, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return cities.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val city = cities[position]
        // The height is set on every bind because recycled rows keep the layout params from their
        // last use.
        if (largeDevice)
            holder.cityItem.layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.city_item_height_large)
        else
            holder.cityItem.layoutParams.height = context.resources.getDimensionPixelSize(R.dimen.city_item_height)
        holder.rivCity.setImageResource(city.imageResId)
        holder.tvCityName.text = city.name

        holder.cityItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Reads adapterPosition at tap time, not the bind-time position, so a row that
                // moved since binding reports its current city.
                eventListener.onCityItemClick(cities[holder.adapterPosition].name)
            }
        })
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cityItem: View = itemView.findViewById(R.id.cityItem)
        val rivCity: RoundedImageView = itemView.findViewById(R.id.rivCity)
        val tvCityName: TextView = itemView.findViewById(R.id.tvCityName)
    }

    interface AdapterEventListener {
        /**
         * Receives only the name, which can be null because City.name is nullable.
         */
        fun onCityItemClick(cityName: String?)
    }
}
