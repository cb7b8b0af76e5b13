/*
 * Target platforms, with ALL covering every platform at once.
 */
package app.enums;

@SuppressWarnings("unused")
public enum Platform {
    ANDROID, IOS, WP, ALL
}
