package com.network.app.utility;

public class UrlUtil {

    public static final String DEFAULT_URL_PROTOCOL = "https://";
    private static final String FB_EVENT = "fb://event/";
    private static final String VIDEO_CONFERENCE_ROOM = "https://munich.global-circle.example/useful-stuff/video-conference-room";

    public static boolean isFBEvent(String link) {
        // Matches both web event pages, anywhere in the link, and links that already use the app
        // scheme.
        return link.contains("facebook.com/events/") || link.startsWith(FB_EVENT);
    }

    private static String getEventId(String link) {
        // A trailing slash is removed first so that the last segment is returned, as in
        // ".../events/123/" giving "123".
        if (link.lastIndexOf("/") == link.length() - 1)
            link = link.substring(0, link.length() - 1);
        return link.substring(link.lastIndexOf("/") + 1);
    }


    public static String getIfmSearchUrl() {
        // Uses the enum name as written, such as MUNICH, as the subdomain.
        return PrefsUtil.getCity().name() + ".expatlounge.example/network/search-people-or-groups"; //need to add protocol at the start of the link before opening
    }

    public static String getSionSearchUrl(String subdomain, String path) {
        return DEFAULT_URL_PROTOCOL + subdomain.toLowerCase() + ".global-circle.example/" + path + "/search";
    }

    public static String getFBUrl(String url) {
        return FB_EVENT + getEventId(url);
    }

    public static boolean isIfmExternalUrl(String url) {
        // A null URL counts as external, as does any URL that contains neither allowed host.
        return (url == null || (!url.contains("expatlounge.example")
                && !url.contains("paypal.com")));
    }

    public static boolean isSionExternalUrl(String url) {
        return (url == null || !url.contains("partner-portal.example"));
    }

}
