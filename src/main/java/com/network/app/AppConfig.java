/*
 * Holds shared link-handling constants (downloadable file suffixes, host sets counted as internal,
 * and markers for links opened externally) and builds the login request URLs for the two site
 * backends. All three builders produce the same query: fixed backend routing parameters, the API
 * key, the account identifiers and the device id. The host comes from the lowercased city or
 * location tag. LoginActivity passes the result straight into a POST request.
 */
package com.network.app;

import android.net.Uri;

import app.dto.FacebookProfile;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AppConfig {

    /**
     * Every URL builder below sends this as the api_key parameter.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * Entries carry their leading dot and are all lowercase, which any comparison against them has
     * to account for.
     */
    public static final String[] DOWNLOAD_FILE_TYPES = {
            ".zip",
            ".rar",
            ".pdf",
            ".doc",
            ".xls",
            ".mp3",
            ".wma",
            ".ogg",
            ".m4a",
            ".wav",
            ".avi",
            ".mov",
            ".mp4",
            ".mpg",
            ".3gp",
            ".jpg",
            ".png"
    };

    /**
     * Holds bare host names with no scheme or path. The HashSet gives constant-time membership
     * checks and silently merges duplicates.
     */
    public static final Set<String> IFM_INTERNAL_LINKS = new HashSet<>(Arrays.asList(
            "augsburg.expatlounge.example",
            "batumi.expatlounge.example",
            "berlin.expatlounge.example",
            "dalat.expatlounge.example",
            "dresden.expatlounge.example",
            "frankfurt.expatlounge.example",
            "munich.expatlounge.example",
            "nhatrang.expatlounge.example",
            "nuernberg.expatlounge.example",
            "saigon.expatlounge.example",
            "tbilisi.expatlounge.example",
            "vienna.expatlounge.example",
            "testmunich.expatlounge.example"
    ));

    public static final Set<String> SION_INTERNAL_LINKS = new HashSet<>(Collections.singletonList(
            "campusportal.example"
    ));

    /**
     * Unlike the host sets, these are fragments such as query markers and host-plus-path pieces,
     * so they fit substring checks rather than exact set lookup.
     */
    public static final Set<String> EXTERNAL_LINKS = new HashSet<>(Arrays.asList(
        "target=blank",
        "target=external",
        "play.google.com/store",
        "youtube.com/watch"
    ));

    /**
     * Uri.Builder percent-encodes each query value, so an email or password containing & or +
     * stays a single parameter. The city is lowercased into the subdomain, e.g. "Munich" yields a
     * munich subdomain.
     */
    public static String getIfmCookieUrl(String email, String password, String deviceId, String city) {
        return new Uri.Builder()
                .scheme("https")
                .authority(String.format("%s.expatlounge.example", city.toLowerCase()))
                .appendQueryParameter("option", "com_jbackend")
                .appendQueryParameter("action", "post")
                .appendQueryParameter("module", "comprofiler")
                .appendQueryParameter("resource", "login")
                .appendQueryParameter("appcode", "1")
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("api_key", API_KEY)
                .appendQueryParameter("usermail", email)
                .appendQueryParameter("passwd", password)
                .appendQueryParameter("devid", deviceId)
                .build()
                .toString();
    }

    /**
     * Builds the same request as getIfmCookieUrl but identifies the user by Facebook id, name and
     * email instead of a password. LoginActivity later checks for the fbid parameter added here to
     * tell a Facebook login from an email one.
     */
    public static String getIfmFbCookieUrl(FacebookProfile profile, String deviceId, String city) {
        return new Uri.Builder()
                .scheme("https")
                .authority(String.format("%s.expatlounge.example", city.toLowerCase()))
                .appendQueryParameter("option", "com_jbackend")
                .appendQueryParameter("action", "post")
                .appendQueryParameter("module", "comprofiler")
                .appendQueryParameter("resource", "login")
                .appendQueryParameter("appcode", "1")
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("api_key", API_KEY)
                .appendQueryParameter("usermail", profile.getEmail())
                .appendQueryParameter("fbid", profile.getId())
                .appendQueryParameter("name", profile.getName())
                .appendQueryParameter("devid", deviceId)
                .build()
                .toString();
    }

    /**
     * Uses the same parameters as getIfmCookieUrl, but the host is built from locationTag on the
     * other portal's domain, and the tag comes first in the argument list.
     */
    public static String getSionCookieUrl(String locationTag, String email, String password, String deviceId) {
        return new Uri.Builder()
                .scheme("https")
                .authority(String.format("%s.campusportal.example", locationTag.toLowerCase()))
                .appendQueryParameter("option", "com_jbackend")
                .appendQueryParameter("action", "post")
                .appendQueryParameter("module", "comprofiler")
                .appendQueryParameter("resource", "login")
                .appendQueryParameter("appcode", "1")
                .appendQueryParameter("platform", "android")
                .appendQueryParameter("api_key", API_KEY)
                .appendQueryParameter("usermail", email)
                .appendQueryParameter("passwd", password)
                .appendQueryParameter("devid", deviceId)
                .build()
                .toString();
    }
}
