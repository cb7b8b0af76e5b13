/*
 * Holds an ordered list of menu items, each a display name and a full https URL, built by chained
 * addMenu calls. A config is made either for a city or for a subdomain and language. The IfmMenu
 * overload reads the city and the SionMenu overload reads the subdomain, so each overload needs a
 * config from the matching factory.
 */
package com.network.app.utility;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CustomMenuConfig {
    public List<MenuItem> menuItems = new ArrayList<>();
    private CustomCity city;
    private String subDomain;
    private String language;

    private CustomMenuConfig(CustomCity city) {
        this.city = city;
    }

    private CustomMenuConfig(String subDomain, String language) {
        this.subDomain = subDomain;
        this.language = language;
    }

    public static CustomMenuConfig create(CustomCity city) {
        return new CustomMenuConfig(city);
    }

    public static CustomMenuConfig create(String subDomain, String language) {
        return new CustomMenuConfig(subDomain, language);
    }

    private void addMenu(MenuItem item) {
        menuItems.add(item);
    }

    /**
     * On a config made from a subdomain, city is null, so any key other than Support throws
     * NullPointerException here.
     */
    public CustomMenuConfig addMenu(CustomIfmMenu.IfmMenu key, String url) {
        if (key.equals(CustomIfmMenu.IfmMenu.Support))
            addMenu(new MenuItem(key.toString(), "https://" + url));
        else
            addMenu(new MenuItem(key.toString(), "https://" + city.toString().toLowerCase() + url));
        return this;
    }

    public CustomMenuConfig addMenu(CustomSionMenu.SionMenu key, String url) {
        addMenu(new MenuItem(key.toString(), "https://" + subDomain.toLowerCase() + url));
        return this;
    }

    /**
     * The position follows the order of the addMenu calls. The context is not read, and a position
     * out of range throws IndexOutOfBoundsException.
     */
    public String getMenuTitleAtPosition(Context context, int position) {
        return menuItems.get(position).name;
    }

    public static class MenuItem {
        public final String name, url;

        MenuItem(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
