/*
 * Holds an image resource id and a nullable name, and writes both to a Parcel and reads them back.
 */
package com.network.app.model

import android.os.Parcel
import android.os.Parcelable

class City(val imageResId: Int, val name: String?) : Parcelable {
    /**
     * Reads in the same order writeToParcel writes, int then string, so a change to either order
     * must be matched in the other.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString()) {}

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imageResId)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<City> {
        override fun createFromParcel(parcel: Parcel): City {
            return City(parcel)
        }

        override fun newArray(size: Int): Array<City?> {
            return arrayOfNulls(size)
        }
    }
}
