/*
 * Lists the supported cities, each tied to a country from the nested Country enum.
 */
package com.network.app.utility;

import androidx.annotation.NonNull;

public enum CustomCity {
    AUGSBURG(Country.GERMANY),
    BATUMI(Country.GEORGIA),
    BERLIN(Country.GERMANY),
    DALAT(Country.VIETNAM),
    DRESDEN(Country.GERMANY),
    FRANKFURT(Country.GERMANY),
    MUNICH(Country.GERMANY),
    NHATRANG(Country.VIETNAM),
    NUERNBERG(Country.GERMANY),
    SAIGON(Country.VIETNAM),
    TBILISI(Country.GEORGIA),
    VIENNA(Country.AUSTRIA),
    TESTMUNICH(Country.GERMANY),
    HAMBURG(Country.GERMANY),
    LONDON(Country.UNITED_KINGDOM),
    HANOI(Country.VIETNAM);

    /**
     * Set once by the constructor.
     */
    private Country country;

    CustomCity(Country country) {
        this.country = country;
    }

    public Country getCountry() {
        return country;
    }

    @NonNull
    @Override
    public String toString() {
        return this.name();
    }

    public enum Country {
        GEORGIA,
        GERMANY,
        THAILAND,
        AUSTRIA,
        VIETNAM,
        UNITED_KINGDOM,
        ;
    }
}
