/*
 * Lists the supported cities, each tied to its country. toString returns the constant name, which
 * MenuConfig lowercases to form a city's subdomain, so MUNICH becomes "munich". THAILAND has no
 * city here.
 */
package app.enums;

@SuppressWarnings("unused")
public enum City {
    MUNICH(Country.GERMANY),
    SAIGON(Country.VIETNAM),
    BERLIN(Country.GERMANY),
    HAMBURG(Country.GERMANY),
    VIENNA(Country.AUSTRIA),
    LONDON(Country.UNITED_KINGDOM),
    HANOI(Country.VIETNAM);

    private Country country;

    City(Country country) {
        this.country = country;
    }

    public Country getCountry() {
        return country;
    }

    public String toString() {
        return name();
    }

    public enum Country {
        GERMANY, THAILAND, AUSTRIA, VIETNAM, UNITED_KINGDOM
    }
}
