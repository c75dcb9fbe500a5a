/*
 * Holds one category both as a raw byte buffer and, once parsed, as a decoded stCategory, along
 * with the database row key sid. Only the id, the buffer and the sid are stored and parcelled.
 * parseCategory rebuilds the decoded object from the buffer, so an entity loaded from the database
 * or a Parcel has category null until that call.
 */
package com.tencent.funcam.logic.dao;

import PituClientInterface.stCategory;

import android.os.Parcel;
import android.os.Parcelable;

import com.qq.taf.jce.JceInputStream;

public class CategoryMetaData implements Parcelable {

    private Long sid;
    private String categoryId;
    private byte[] categoryBuffer;
    private stCategory category;

    /**
     * Encodes the given category at once, so the buffer matches the decoded object; sid stays null
     * until an insert assigns one.
     */
    public CategoryMetaData(stCategory stCategory) {
        this.categoryId = stCategory.id;
        this.categoryBuffer = stCategory.toByteArray();
        this.category = stCategory;
    }

    /**
     * Leaves category null; call parseCategory first if getCategory is needed.
     */
    public CategoryMetaData(Long sid, String categoryId, byte[] categoryBuffer) {
        this.sid = sid;
        this.categoryId = categoryId;
        this.categoryBuffer = categoryBuffer;
    }

    public CategoryMetaData() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public byte[] getCategoryBuffer() {
        return categoryBuffer;
    }

    public void setCategoryBuffer(byte[] categoryBuffer) {
        this.categoryBuffer = categoryBuffer;
    }

    public stCategory getCategory() {
        return category;
    }

    /**
     * parse categoryBuffer to category
     */
    public void parseCategory() {
        // With a null buffer nothing changes, so getCategory keeps its earlier value, which is
        // null for a row read back from the database.
        if (categoryBuffer != null) {
            category = new stCategory();
            category.readFrom(new JceInputStream(categoryBuffer));
        }
    }

    public static final Creator<CategoryMetaData> CREATOR = new Creator<CategoryMetaData>() {
        @Override
        public CategoryMetaData createFromParcel(Parcel source) {
            return new CategoryMetaData(source);
        }

        @Override
        public CategoryMetaData[] newArray(int size) {
            return new CategoryMetaData[size];
        }
    };
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // -1 stands for an entity that has no sid yet
        dest.writeLong(this.sid != null ? this.sid : -1);
        dest.writeString(this.categoryId);
        dest.writeByteArray(this.categoryBuffer);
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }
    /**
     * Reads fields in the order writeToParcel writes them, and a sid of -1 reads back as null.
     * category is not carried across, so it needs parseCategory again.
     */
    protected CategoryMetaData(Parcel in) {
        this.sid = in.readLong();
        if (this.sid == -1) {
            this.sid = null;
        }
        this.categoryId = in.readString();
        this.categoryBuffer = in.createByteArray();
    }
}
