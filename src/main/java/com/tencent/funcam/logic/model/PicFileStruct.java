package com.tencent.funcam.logic.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

@Keep
public class PicFileStruct implements Parcelable, Comparable<PicFileStruct> {
    private static final String TAG = PicFileStruct.class.getSimpleName();

    protected boolean mIsVideo = false;
    protected String mName;
    protected CharSequence mDescription;
    protected String mPath;
    protected long mSize;
    protected long mModifiedDate;
    protected long mAddDate;
    protected PoiData mGpsInfo;

    protected long mStartTime;
    protected long mEndTime;
    protected boolean mVoiceOpened = true;

    protected long mCapturedDate;
    protected long mDuration;
    /**
     * Created lazily by getExtraData. It stays null until that call or setExtraData, and in that
     * state it is written to the parcel as a null map.
     */
    protected HashMap<String, Object> mExtraData;

    /**
     * Exposed through getId and setId and written first in the parcel. It takes no part in equals,
     * hashCode or compareTo.
     */
    private long mOrigId;

    public PicFileStruct() {
    }

    protected PicFileStruct(Parcel in) {
        readFrom(in);
    }

    public PicFileStruct(String filePath) throws ImageFileNotFoundException {
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.startsWith("file:///")) {
                filePath = filePath.replaceFirst("file://", "");
            }
            if (filePath.startsWith("assets://")) {
                mPath = filePath;
                mName = filePath;
                // Asset paths are not checked on disk. The full path doubles as the name, the size
                // is set to 1 and the modified date to 0.
                mSize = 1L;
                mModifiedDate = 0L;
            } else if (filePath.startsWith("/")) {
                File f = new File(filePath);
                // A missing file or a directory throws. The static create method turns this into a
                // null return.
                if (!f.exists() || f.isDirectory()) {
                    throw new ImageFileNotFoundException("image file not exist!");
                }
                mPath = f.getAbsolutePath();
                mName = f.getName();
                mSize = f.length();
                mModifiedDate = f.lastModified();
            }
        }
    }

    public static class ImageFileNotFoundException extends Exception {
        public ImageFileNotFoundException(String s) {
            super(s);
        }
    }

    @Override
    public String toString() {
        return "PicFileStruct {" +
                "mPath = '" + mPath + '\'' +
                ", mIsVideo = " + mIsVideo +
                ", mStartTime = " + mStartTime +
                ", mEndTime = " + mEndTime +
                ", mVoiceOpened = " + mVoiceOpened +
                '}';
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public void setIsVideo(boolean is) {
        mIsVideo = is;
    }

    /**
     * The read order mirrors writeToParcel field by field. The description comes back as a String,
     * whatever CharSequence type it had before.
     */
    protected void readFrom(Parcel in) {
        mOrigId = in.readLong();
        mPath = in.readString();
        mName = in.readString();
        mSize = in.readLong();
        mModifiedDate = in.readLong();
        mAddDate = in.readLong();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
        mVoiceOpened = (in.readByte() != 0);
        mIsVideo = (in.readByte() != 0);
        mDescription = in.readString();
        mCapturedDate = in.readLong();
        mDuration = in.readLong();
        mExtraData = in.readHashMap(getClass().getClassLoader());

        // 0 means no GPS data was written. Any other value means a PoiData follows, and its own
        // Parcel constructor reads it.
        int gpsMarker = in.readInt();
        if (gpsMarker != 0) {
            mGpsInfo = new PoiData(in);
        }
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setStartTime(long starttime) {
        mStartTime = starttime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public boolean isVoiceOpened(){
        return mVoiceOpened;
    }

    public void setVoiceOpened(boolean opened){
        mVoiceOpened = opened;
    }

    public long getAddDate() {
        return mAddDate;
    }

    public void setAddDate(long date) {
        mAddDate = date;
    }

    public void setCapturedDate(long date) {
        mCapturedDate = date;
    }

    public long getCapturedDate() {
        return mCapturedDate;
    }

    public void setFilePath(String path) {
        mPath = path;
    }

    public String getFilePath() {
        return mPath;
    }

    public void setName(String value) {
        mName = value;
    }

    public String getName() {
        return mName;
    }

    public void setGpsInfo(PoiData info) {
        mGpsInfo = info;
    }

    public PoiData getGpsInfo() {
        return mGpsInfo;
    }

    public void setDate(long date) {
        mModifiedDate = date;
    }

    public long getDate() {
        return mModifiedDate;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public void setDescription(CharSequence description) {
        mDescription = description;
    }

    /**
     * Flattens the description to a String. getRawDescription returns the CharSequence exactly as
     * it was set.
     */
    public String getDescription() {
        return mDescription == null ? null : mDescription.toString();
    }

    /**
     * Never returns null: a missing map is replaced by an empty one, so callers can put entries
     * into it straight away.
     */
    public HashMap<String, Object> getExtraData() {
        if (mExtraData == null) {
            mExtraData = new HashMap<>();
        }
        return mExtraData;
    }

    public void setExtraData(HashMap<String, Object> map){
        mExtraData = map;
    }
    public CharSequence getRawDescription() {
        return mDescription;
    }

    @Override
    public int hashCode() {
        // Folds in the same five fields that compare checks, so objects that equals calls equal
        // hash the same. Each long is folded by XOR of its high and low 32 bits, so 0x100000001
        // becomes 1 ^ 1 = 0.
        int hash = 17;
        hash = 31 * hash + (mPath == null ? 0 : mPath.hashCode());
        hash = 31 * hash + (mName == null ? 0 : mName.hashCode());
        hash = 31 * hash + (mDescription == null ? 0 : mDescription.hashCode());
        hash = 31 * hash + (int) (mSize ^ (mSize >>> 32));
        hash = 31 * hash + (int) (mModifiedDate ^ (mModifiedDate >>> 32));
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // An instanceof test is used, so a subclass instance can equal a PicFileStruct with the
        // same five fields.
        if (o == null || o instanceof PicFileStruct == false)
            return false;

        return compare((PicFileStruct) o);
    }

    private boolean compare(PicFileStruct image) {
        // Reference equality covers the case where both values are null. The description is
        // compared with the CharSequence's own equals method.
        return ((mPath == image.mPath) || (mPath != null && mPath.equals(image.mPath)))
                && ((mName == image.mName) || (mName != null && mName.equals(image.mName)))
                && ((mDescription == image.mDescription) || (mDescription != null && mDescription.equals(image.mDescription)))
                && (mSize == image.mSize)
                && (mModifiedDate == image.mModifiedDate);
    }

    /**
     * Returns null for a null or empty path and for any exception from the constructor. A
     * non-empty path that matches neither prefix still gives an object whose fields are all unset.
     */
    public static PicFileStruct create(String imagePath) {
        PicFileStruct image = null;
        if (imagePath == null || imagePath.length() == 0)
            return image;
        try {
            image = new PicFileStruct(imagePath);
        } catch (Exception e) {
            image = null;
        }
        return image;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mOrigId);
        dest.writeString(mPath);
        dest.writeString(mName);
        dest.writeLong(mSize);
        dest.writeLong(mModifiedDate);
        dest.writeLong(mAddDate);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeByte((byte) (mVoiceOpened ? 1 : 0));
        dest.writeByte((byte) (mIsVideo ? 1 : 0));
        // The description is written as a String, or null.
        dest.writeString(mDescription == null ? null : mDescription.toString());
        dest.writeLong(mCapturedDate);
        dest.writeLong(mDuration);
        dest.writeMap(mExtraData);
        // Writes a marker int, 1 when a PoiData follows and 0 when none does, which readFrom
        // checks before reading GPS data.
        if (mGpsInfo != null) {
            dest.writeInt(1);
            mGpsInfo.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }
    }


    public long getId() {
        return mOrigId;
    }

    public void setId(long id) {
        mOrigId = id;
    }

    public static final Creator<PicFileStruct> CREATOR = new Creator<PicFileStruct>() {
        @Override
        public PicFileStruct createFromParcel(Parcel in) {
            return new PicFileStruct(in);
        }

        @Override
        public PicFileStruct[] newArray(int size) {
            return new PicFileStruct[size];
        }
    };

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public int compareTo(PicFileStruct another) {
        // We compare a and b to sort from large to small.
        long a = mModifiedDate;
        long b = another.mModifiedDate;
        // Sorts in descending order of modified date. With a=200 and b=100 the result is -1, so
        // this newer item comes before the other. Equal dates give 0 even when the files differ.
        return a < b ? 1 : (a > b ? -1 : 0);
    }
}
