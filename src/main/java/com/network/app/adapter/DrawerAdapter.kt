/*
 * Fills the navigation drawer from a CustomMenuConfig, with one icon per position taken from
 * iconIds. When hosted by MainActivity, the row at its drawerPosition is shown as selected in the
 * medium font, and taps go to selectDrawerItem. Each bound card is also stored in drawerViews by
 * position. The row count follows the config's menu items and is zero when that list is null.
 */
package com.network.app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.network.app.R
import com.network.app.activity.MainActivity
import com.network.app.utility.CustomMenuConfig

class DrawerAdapter(val context: Context, private val customMenuConfig: CustomMenuConfig, private val iconIds: ArrayList<Int>) :
    RecyclerView.Adapter<DrawerAdapter.ViewHolder>() {
    /**
     * Sized once at construction, while getItemCount reads the menu list on every call. Slots for
     * rows that have not been bound yet stay null.
     */
    var drawerViews = arrayOfNulls<View>(customMenuConfig.menuItems.size)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Selection and font are only set under MainActivity; with any other context a recycled
        // row keeps whatever state it had last.
        if (context is MainActivity) {
            holder.cvMenu.isSelected = position == context.drawerPosition
            if (position == context.drawerPosition)
                holder.tvMenu.typeface = ResourcesCompat.getFont(context, R.font.poppins_medium)
            else
                holder.tvMenu.typeface = ResourcesCompat.getFont(context, R.font.poppins_regular)
        }
        val menuTitle = customMenuConfig.getMenuTitleAtPosition(context, position)
        // iconIds needs at least as many entries as there are menu items, otherwise this indexing
        // throws.
        val iconId = iconIds[position]
        // With a null title, the row is left blank, so a recycled row drops its previous item.
        if (menuTitle != null) {
            holder.ivMenu.setImageResource(iconId)
            holder.tvMenu.text = menuTitle
        } else {
            holder.ivMenu.setImageDrawable(null)
            holder.tvMenu.text = null
        }
        // Skips the store when the menu has grown past the array's size at construction, so
        // binding never indexes out of bounds.
        if (drawerViews.size > position)
            drawerViews[position] = holder.cvMenu

        holder.cvMenu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (context is MainActivity)
                    // Sends the row's position at tap time, so a moved row selects the item it now
                    // shows.
                    context.selectDrawerItem(holder.adapterPosition, false,false)
            }
        })
    }

    override fun getItemCount(): Int {
        val menuItems = customMenuConfig.menuItems
        return if (menuItems != null) menuItems.size else 0
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cvMenu: CardView = itemView.findViewById(R.id.cvMenu)
        val ivMenu = itemView.findViewById<ImageView>(R.id.ivMenu)
        val tvMenu: TextView = itemView.findViewById(R.id.tvMenu)
    }
}
