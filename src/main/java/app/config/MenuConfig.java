package app.config;

import app.enums.City;

import java.util.ArrayList;
import java.util.List;

public class MenuConfig {
    public static final String HTTPS = "https://";
    public final List<MenuItem> menuItems = new ArrayList<>();
    public final City city;

    public MenuConfig(City city) {
        this.city = city;
    }

    public static MenuConfig create(City city) {
        return new MenuConfig(city);
    }

    public void addMenu(MenuItem menuItem) {
        menuItems.add(menuItem);
    }

    public MenuConfig addMenu(DefaultMenu.Menu menu, String urlSuffix) {
        addMenu(new MenuItem(menu.toString(), HTTPS + city.toString().toLowerCase() + urlSuffix));
        return this;
    }

    /**
     * Positions index the list in insertion order; an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public String getMenuTitleAtPosition(int position) {
        return menuItems.get(position).name;
    }

    public class MenuItem {
        public final String name, url;
        MenuItem (String name, String url) {
            this.name = name;
            this.url = url;
        }
    }


}
