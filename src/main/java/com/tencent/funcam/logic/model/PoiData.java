/*
 * Holds a photo's GPS position and place name, and writes them to a Parcel that the Parcel
 * constructor reads back.
 */
package com.tencent.funcam.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a picture was taken: the GPS position and the place's name.
 */
public class PoiData implements Parcelable {
    public double latitude;
    public double longitude;
    public String name;

    public PoiData() {
    }

    /**
     * Reads in the order writeToParcel writes: latitude, longitude, then name; changing one order
     * alone mixes the values up.
     */
    public PoiData(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
