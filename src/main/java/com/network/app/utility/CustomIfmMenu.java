package com.network.app.utility;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class CustomIfmMenu {
    /**
     * Starts with a dot like the menu paths, so it needs a city host prefix in front of it.
     */
    public static final String index_page = ".expat-portal.example/index.php?device=mobile";

    public static Map<CustomCity, CustomMenuConfig> createMenu(CustomCity city) {
        return new HashMap<CustomCity, CustomMenuConfig>() {{
            put(city, CustomMenuConfig.create(city)
                    .addMenu(IfmMenu.Home, ".expat-portal.example/")
                    .addMenu(IfmMenu.Events, ".expat-portal.example/events/")
                    .addMenu(IfmMenu.Groups, ".expat-portal.example/groups2/")
                    .addMenu(IfmMenu.Useful, ".expat-portal.example/useful-stuff/")
                    .addMenu(IfmMenu.Guide, ".expat-portal.example/guide-to-city/")
                    .addMenu(IfmMenu.Network, ".expat-portal.example/network/")
                    .addMenu(IfmMenu.Profile, ".expat-portal.example/network/profile/userprofile/")
                    .addMenu(IfmMenu.Inbox, ".expat-portal.example/inbox-system/")
                    .addMenu(IfmMenu.Support, "support.expat-portal.example")
                    .addMenu(IfmMenu.Impressum, ".expat-portal.example/impressum?site_id=:master_db:")
            );
        }};
    }

    /**
     * toString supplies the visible menu title. Entries without a title fall back to the constant
     * name, so renaming one changes its label.
     */
    public enum IfmMenu {
        Home("Main Forum"),
        Events,
        Groups,
        Useful("Market"),
        Guide("Guide to City"),
        Network,
        Profile,
        Inbox,
        Support("Help Center"),
        Impressum,
        ;

        private String title;

        IfmMenu() {
        }

        IfmMenu(String title) {
            this.title = title;
        }

        @NonNull
        @Override
        public String toString() {
            return title == null ? this.name() : title;
        }
    }
}
