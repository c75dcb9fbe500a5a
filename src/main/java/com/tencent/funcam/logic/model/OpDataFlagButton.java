/*
 * A parcelable record of one flag button: an item id, a button id, a flag type, a timestamp kept
 * as text and an int status, plus the extraFlag field inherited from BaseOpData. Equality and
 * hashing use the five fields declared here, while the parcel form also carries extraFlag.
 * writeToParcel and the private Parcel constructor must keep the same field order, or values land
 * in the wrong fields when read back.
 */
package com.tencent.funcam.logic.model;

import android.os.Parcel;
import android.os.Parcelable;

public class OpDataFlagButton extends BaseOpData implements Parcelable {

    public String itemId;
    public String buttonId;
    public String flagType;
    public String timeStamp;
    public int flagStatus;

    public OpDataFlagButton() {
    }

    /**
     * Stores the five values as given. Nulls are allowed, and extraFlag keeps whatever BaseOpData
     * gives it.
     */
    public OpDataFlagButton(String itemId, String buttonId, String flagType, String timeStamp, int flagStatus) {
        this.itemId = itemId;
        this.buttonId = buttonId;
        this.flagType = flagType;
        this.timeStamp = timeStamp;
        this.flagStatus = flagStatus;
    }

    @Override
    public String toString() {
        return "OpDataFlagButton{" +
                "itemId='" + itemId + '\'' +
                ", buttonId='" + buttonId + '\'' +
                ", flagType='" + flagType + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", flagStatus=" + flagStatus +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OpDataFlagButton that = (OpDataFlagButton) o;

        // The int status is checked first, then each string in a null-safe way: two nulls match,
        // and null never matches non-null. extraFlag plays no part, so two objects that differ
        // only there are equal.
        if (flagStatus != that.flagStatus) return false;
        if (itemId != null ? !itemId.equals(that.itemId) : that.itemId != null) return false;
        if (buttonId != null ? !buttonId.equals(that.buttonId) : that.buttonId != null)
            return false;
        if (flagType != null ? !flagType.equals(that.flagType) : that.flagType != null)
            return false;
        return timeStamp != null ? timeStamp.equals(that.timeStamp) : that.timeStamp == null;
    }

    @Override
    public int hashCode() {
        // Uses the same five fields as equals, so equal objects hash alike. A null string adds 0,
        // and each step multiplies the running value by 31 before adding the next field.
        int result = itemId != null ? itemId.hashCode() : 0;
        result = 31 * result + (buttonId != null ? buttonId.hashCode() : 0);
        result = 31 * result + (flagType != null ? flagType.hashCode() : 0);
        result = 31 * result + (timeStamp != null ? timeStamp.hashCode() : 0);
        result = 31 * result + flagStatus;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is four strings, then flagStatus, then extraFlag. The Parcel constructor
        // below reads them in exactly this order.
        dest.writeString(this.itemId);
        dest.writeString(this.buttonId);
        dest.writeString(this.flagType);
        dest.writeString(this.timeStamp);
        dest.writeInt(this.flagStatus);
        dest.writeInt(this.extraFlag);
    }

    /**
     * Reached only through CREATOR. Android calls it to rebuild an instance from a parcel made by
     * writeToParcel.
     */
    private OpDataFlagButton(Parcel in) {
        this.itemId = in.readString();
        this.buttonId = in.readString();
        this.flagType = in.readString();
        this.timeStamp = in.readString();
        this.flagStatus = in.readInt();
        this.extraFlag = in.readInt();
    }

    public static final Creator<OpDataFlagButton> CREATOR = new Creator<OpDataFlagButton>() {
        @Override
        public OpDataFlagButton createFromParcel(Parcel source) {
            return new OpDataFlagButton(source);
        }

        @Override
        public OpDataFlagButton[] newArray(int size) {
            return new OpDataFlagButton[size];
        }
    };
}
