/*
 * Builds the menu for a subdomain-hosted site, choosing German path segments when the language is
 * "de" and English ones for every other value. Item order is the same in both branches, so a menu
 * position means the same entry in either language.
 */
package com.network.app.utility;

import androidx.annotation.NonNull;

public class CustomSionMenu {
    public static CustomMenuConfig createMenu(String subDomain, String language) {
        String baseUrl = ".teamsuite.example/" + language + "/";
        // Switching on a null language throws NullPointerException, so callers must pass a value
        // such as PrefManager.getLanguage, which defaults to en.
        switch (language){
            case "de":
                return CustomMenuConfig.create(subDomain, language)
                        .addMenu(SionMenu.Home, baseUrl)
                .addMenu(SionMenu.Groups, baseUrl + "arbeitsgruppen/")
                .addMenu(SionMenu.Events, baseUrl + "termine/")
                .addMenu(SionMenu.Library, baseUrl + "bibliothek/")
                .addMenu(SionMenu.Chat, baseUrl + "inbox-system/")
                .addMenu(SionMenu.Documents, baseUrl + "manage-files/")
                .addMenu(SionMenu.GroupChats, baseUrl + "group-chat/")
                .addMenu(SionMenu.Notifications, ".teamsuite.example/push-notifications-settings")
                .addMenu(SionMenu.TimeTracker, baseUrl + "zeiterfassung/berichte/")
                .addMenu(SionMenu.Others, baseUrl + "further-functionalities/");

            // As in the de branch, Notifications uses a path without the language segment.
            default:
                return CustomMenuConfig.create(subDomain, language)
                        .addMenu(SionMenu.Home, baseUrl)
                .addMenu(SionMenu.Groups, baseUrl + "work-groups/")
                .addMenu(SionMenu.Events, baseUrl + "events/")
                .addMenu(SionMenu.Library, baseUrl + "library/")
                .addMenu(SionMenu.Chat, baseUrl + "inbox-system/")
                .addMenu(SionMenu.Documents, baseUrl + "manage-files/")
                .addMenu(SionMenu.GroupChats, baseUrl + "group-chat/")
                .addMenu(SionMenu.Notifications, ".teamsuite.example/push-notifications-settings")
                .addMenu(SionMenu.TimeTracker, baseUrl + "time-tracker-menu/reports/")
                .addMenu(SionMenu.Others, baseUrl + "further-functionalities/");
        }
    }

    public enum SionMenu {
        Home,
        Groups,
        Events,
        Library,
        Chat,
        Documents,
        GroupChats,
        Notifications,
        TimeTracker,
        Others,
        ;

        private String title;
        SionMenu() {
        }

        SionMenu(String title) {
            this.title = title;
        }

        /**
         * No constant passes a title, so this always yields the constant name, e.g. GroupChats.
         */
        @NonNull
        @Override
        public String toString() {
            return title == null ? this.name() : title;
        }
    }
}
