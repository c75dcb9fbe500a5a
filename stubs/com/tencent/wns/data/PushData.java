// Stands in for the WNS client SDK's push message (com.tencent.wns.data.PushData): a plain
// stand-in, the time the server sent it and its payload, carried in the push broadcast.
package com.tencent.wns.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PushData implements Parcelable {
    private final long time;
    private final byte[] data;

    public PushData(long time, byte[] data) {
        this.time = time;
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeByteArray(data);
    }

    public static final Creator<PushData> CREATOR = new Creator<PushData>() {
        @Override
        public PushData createFromParcel(Parcel in) {
            return new PushData(in.readLong(), in.createByteArray());
        }

        @Override
        public PushData[] newArray(int size) {
            return new PushData[size];
        }
    };
}
