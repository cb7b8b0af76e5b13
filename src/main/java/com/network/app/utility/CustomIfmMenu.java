package com.network.app.utility;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class CustomIfmMenu {
    public static final String index_page = ".expatlounge.example/index.php?device=mobile";

    public static Map<CustomCity, CustomMenuConfig> createMenu(CustomCity city) {
        // The double-brace form creates an anonymous HashMap subclass and fills it in its instance
        // initializer.
        return new HashMap<CustomCity, CustomMenuConfig>() {{
            put(city, CustomMenuConfig.create(city)
                    .addMenu(IfmMenu.Home, ".expatlounge.example/")
                    .addMenu(IfmMenu.Events, ".expatlounge.example/events/")
                    .addMenu(IfmMenu.Groups, ".expatlounge.example/groups2/")
                    .addMenu(IfmMenu.Useful, ".expatlounge.example/useful-stuff/")
                    .addMenu(IfmMenu.Guide, ".expatlounge.example/guide-to-city/")
                    .addMenu(IfmMenu.Network, ".expatlounge.example/network/")
                    .addMenu(IfmMenu.Profile, ".expatlounge.example/network/profile/userprofile/")
                    .addMenu(IfmMenu.Inbox, ".expatlounge.example/inbox-system/")
                    .addMenu(IfmMenu.Support, "support.expatlounge.example")
                    .addMenu(IfmMenu.Impressum, ".expatlounge.example/impressum?site_id=:master_db:")
            );
        }};
    }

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

        /**
         * Falls back to the constant name when no title was given, so Useful shows as Market and
         * Events as Events.
         */
        @NonNull
        @Override
        public String toString() {
            return title == null ? this.name() : title;
        }
    }
}
