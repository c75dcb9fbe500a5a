/*
 * Holds one material as a raw byte buffer with its local path, flags and modified time, plus an
 * optional decoded stMaterial. The buffer and the plain fields are what the table and the Parcel
 * carry, and parseMaterial rebuilds the decoded object. isVideo checks the path once and caches
 * the answer in videoState. videoState is neither stored nor parcelled, so each fresh instance
 * checks again.
 */
package com.tencent.funcam.logic.dao;

import PituClientInterface.stMaterial;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.tencent.funcam.util.video.VideoTemplateParser;

import java.io.File;

public class MaterialMetaData implements Parcelable {

    private Long sid;
    public String materialId;
    public byte[] materialBuffer;
    public boolean isNew;
    public String path;
    public int type;
    public int status;
    public long modified;

    // -1: not checked yet, 0: not a video, > 0: video
    private int videoState = -1;

    public stMaterial material;

    /**
     * Encodes the material immediately; the entity starts not new, with status 0, type 2 and no
     * path, sid or modified time.
     */
    public MaterialMetaData(stMaterial material) {
        this.materialId = material.id;
        this.material = material;
        materialBuffer = material.toByteArray();
        isNew = false;
        status = 0;
        type = 2;
    }

    public MaterialMetaData(Long sid, String materialId, byte[] materialBuffer, boolean isNew, String path, int type, int status, long modified) {
        this.sid = sid;
        this.materialId = materialId;
        this.materialBuffer = materialBuffer;
        this.isNew = isNew;
        this.path = path;
        this.type = type;
        this.status = status;
        this.modified = modified;
    }

    public MaterialMetaData() {
    }

    public void parseMaterial() {
        // A new empty stMaterial is assigned even when the buffer is null, so material is non-null
        // after this call.
        material = new stMaterial();
        if (materialBuffer != null) {
            material.readFrom(new JceInputStream(materialBuffer));
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. isNew travels as one byte (0
     * is false), a sid of -1 reads back as null, and material is not carried across.
     */
    protected MaterialMetaData(Parcel in) {
        sid = in.readLong();
        if (sid == -1) {
            sid = null;
        }
        materialId = in.readString();
        materialBuffer = in.createByteArray();
        isNew = in.readByte() != 0;
        path = in.readString();
        type = in.readInt();
        status = in.readInt();
        modified = in.readLong();
    }

    public static final Creator<MaterialMetaData> CREATOR = new Creator<MaterialMetaData>() {
        @Override
        public MaterialMetaData createFromParcel(Parcel in) {
            return new MaterialMetaData(in);
        }

        @Override
        public MaterialMetaData[] newArray(int size) {
            return new MaterialMetaData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sid != null ? sid : -1);
        dest.writeString(materialId);
        dest.writeByteArray(materialBuffer);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeString(path);
        dest.writeInt(type);
        dest.writeInt(status);
        dest.writeLong(modified);
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public String getMaterialId() {
        return materialId;
    }

    public byte[] getMaterialBuffer() {
        return materialBuffer;
    }

    public boolean isNew() {
        return isNew;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public long getModified() {
        return modified;
    }

    public boolean isVideo() {
        if (videoState == -1) {
            videoState = 0;
            if (!TextUtils.isEmpty(this.path)) {
                if (this.path.startsWith("assets://camera/camera_video/") || this.path.contains("/files/olm/video_")) {
                    if (VideoTemplateParser.parseVideoMaterial(this.path, "params").isValid()) {
                        videoState += 1;
                    }
                }
            }
        }
        return videoState > 0;
    }

    public boolean isFileAvailable() {
        // An empty or null path counts as available, so only a named path is checked against the
        // file system.
        if (TextUtils.isEmpty(this.path)) {
            return true;
        }
        File file = new File(this.path);
        return file.exists();
    }
}
