/*
 * Builds the built-in menu for each city: a static map from City to a MenuConfig whose items are
 * added in display order, each pairing a Menu title with a URL suffix that MenuConfig turns into a
 * full https address under the city's subdomain. Only MUNICH has an entry, so a lookup for any
 * other city returns null.
 */
package app.config;

import app.enums.City;

import java.util.HashMap;
import java.util.Map;

public class DefaultMenu {
    /**
     * Item positions follow insertion order here, not enum order, so FAQ comes before Impressum.
     * index_page is a compile-time constant, so its value is inlined even though it is declared
     * below.
     */
    public static final Map<City, MenuConfig> menuMap = new HashMap<City, MenuConfig>() {{
        put(City.MUNICH, MenuConfig.create(City.MUNICH)
                .addMenu(Menu.Home, index_page)
                .addMenu(Menu.Events, ".city-portal.example/events")
                .addMenu(Menu.Groups, ".city-portal.example/groups2")
                .addMenu(Menu.Useful, ".city-portal.example/useful-stuff")
                .addMenu(Menu.Guide, ".city-portal.example/guide-to-city")
                .addMenu(Menu.Network, ".city-portal.example/network")
                .addMenu(Menu.Profile, ".city-portal.example/network/profile/userprofile")
                .addMenu(Menu.FAQ, ".city-portal.example/knowledge-base")
                .addMenu(Menu.Impressum, ".city-portal.example/about-us/impressum")
        );
    }};

    public static final String index_page = ".city-portal.example/index.php?device=mobile";

    enum Menu {
        Home,
        Events,
        Groups,
        Useful("Useful Stuff"),
        Guide("City Guide"),
        Network,
        Profile,
        Impressum,
        FAQ;

        private String title;

        Menu() {
        }

        Menu(String title) {
            this.title = title;
        }

        /**
         * Falls back to the constant name when no title was given, so Home shows "Home" and Useful
         * shows "Useful Stuff".
         */
        public String toString() {
            return title == null ? name() : title;
        }
    }
}
