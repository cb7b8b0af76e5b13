/*
 * Data shape of an iOS push, with its fields under a nested aps object.
 */
package app.dto;

@SuppressWarnings({"WeakerAccess", "unused"})
public class IosPush {
    public Aps aps = new Aps();

    public class Aps {
        public String alert, title, url;
        public long timestamp;
    }
}
