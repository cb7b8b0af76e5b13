/*
 * Shows a grid of cities and, when one is tapped, stores the matching CustomCity in PrefsUtil and
 * opens LoginActivity. onCreate looks up the views first, then fills the shared cities list and
 * attaches the adapter, then wires the logo listener. Eight taps on the logo add two extra entries
 * to that same list and ask the adapter to redraw.
 */
package com.network.app.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.network.app.R
import com.network.app.adapter.CityGridAdapter
import com.network.app.model.City
import com.network.app.utility.CustomCity
import com.network.app.utility.PrefsUtil

import java.util.ArrayList

class CitySelectionActivity : AppCompatActivity(), CityGridAdapter.AdapterEventListener {

    private var rvCityGrid: RecyclerView? = null
    private var ivLogo: ImageView? = null
    private val cities = ArrayList<City>()
    private var logoClickCounter = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_selection)
        // Must run before init and addListeners, since both use the views found here; a missing
        // view makes the safe calls do nothing.
        mappingWidgets()
        init()
        addListeners()
    }

    private fun init() {
        // Order matters: the logo listener inserts at index 5, which assumes Nuernberg sits at
        // index 4 here.
        cities.apply {
            add(City(R.drawable.img_city_augsburg, getString(R.string.augsburg)))
            add(City(R.drawable.img_city_berlin, getString(R.string.berlin)))
            add(City(R.drawable.img_city_frankfurt, getString(R.string.frankfurt)))
            add(City(R.drawable.img_city_munich, getString(R.string.munich)))
            add(City(R.drawable.img_city_nuernberg, getString(R.string.nuernberg)))
            add(City(R.drawable.img_city_saigon, getString(R.string.saigon)))
            add(City(R.drawable.img_city_tbilisi, getString(R.string.tbilisi)))
            add(City(R.drawable.img_city_vienna, getString(R.string.vienna)))
        }

        val cityGridAdapter = CityGridAdapter(this, cities, this)
        rvCityGrid?.adapter = cityGridAdapter
    }

    private fun mappingWidgets() {
        rvCityGrid = findViewById(R.id.rvCityGrid)
        ivLogo = findViewById(R.id.ivLogo)
    }

    private fun addListeners() {
        // Tapping the logo eight times reveals additional cities
        ivLogo?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // The counter keeps growing after eight, so the equality check adds the extra
                // cities only once.
                logoClickCounter++
                if (logoClickCounter == 8) {
                    // With eight cities, index 5 is Saigon; inserting here puts nhatrang after
                    // Nuernberg and shifts Saigon to 6.
                    cities.add(5, City(R.drawable.img_city_default, getString(R.string.nhatrang)))
                    // Appended last, making ten entries in total.
                    cities.add(City(R.drawable.img_city_default, getString(R.string.test_munich)))
                    // Redraws the whole grid, since two positions changed.
                    rvCityGrid?.adapter?.notifyDataSetChanged()
                }
            }
        })

    }

    /**
     * Turns the tapped display name into a CustomCity constant name; names without a branch here
     * are passed on unchanged.
     */
    override fun onCityItemClick(cityName: String?) {
        var cityName = cityName
        if (cityName.equals(getString(R.string.dalat))) {
            cityName = "DALAT"
        } else if (cityName.equals(getString(R.string.nhatrang))) {
            cityName = "NHATRANG"
        } else if (cityName.equals(getString(R.string.nuernberg))) {
            cityName = "NUERNBERG"
        }
        // Enum valueOf needs an exact constant name and throws IllegalArgumentException when none
        // matches.
        PrefsUtil.setCity(CustomCity.valueOf(cityName!!))
        startActivity(Intent(this, LoginActivity::class.java))
    }

}
