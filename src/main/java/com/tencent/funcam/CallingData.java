/*
 * Keeps, for each Android task, a record of the link that opened it and turns that link into the
 * screen and sub-screen ids to show. setUri parses a link string into a page name, path segments
 * and query values. resolveModuleId then maps the page name to a view resource id and sub-page
 * names to ids, and trims the attached stream list to what that page accepts. The static getters
 * read the record for the calling activity's task id and return 0 or null when there is none.
 * saveToBundle and restoreFromBundle carry a record whose moduleId is positive across state
 * saving, parcelled under the "callingData" key, so the Parcel write and read orders must stay
 * identical.
 */
package com.tencent.funcam;

import android.app.Activity;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.funcam.util.CollectionUtils;
import com.tencent.huquw.R;
import com.tencent.ttpic.push.PushIntents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallingData implements Parcelable {

    private static final String TAG = CallingData.class.getSimpleName();

    /**
     * Shared by every activity and keyed by task id, so all activities in one task see the same
     * record. Entries are added by setUri and restoreFromBundle, and nothing in this class removes
     * them.
     */
    private static final Map<Integer, CallingData> cache = new HashMap<>();

    @Nullable
    private String param;

    private boolean back;
    private boolean scroll;
    private boolean external;
    private boolean hasUpdate;

    /**
     * When the task has no record, this returns 0 rather than any field default; the other getters
     * likewise return 0 or null.
     */
    public static int getCaller(@NonNull Activity activity) {
        CallingData data = cache.get(activity.getTaskId());
        return data == null ? 0 : data.caller;
    }

    public static int getModuleId(@NonNull Activity activity) {
        CallingData data = cache.get(activity.getTaskId());
        return data == null ? 0 : data.moduleId;
    }

    @Nullable
    public static String getRefer(@NonNull Activity activity) {
        CallingData data = cache.get(activity.getTaskId());
        return data == null ? null : data.refer;
    }

    @Nullable
    public static String getSubModule(@NonNull Activity activity) {
        CallingData data = cache.get(activity.getTaskId());
        return data == null ? null : data.subModule;
    }

    @Nullable
    public static String getMid(@NonNull Activity activity) {
        CallingData data = cache.get(activity.getTaskId());
        return data == null ? null : data.mid;
    }

    /**
     * The first link in a task creates the record with caller 3. Later links reuse that record, so
     * any field the new link does not set keeps its earlier value. parseUri must run before
     * resolveModuleId, because resolveModuleId reads the module, subModule and thirdModule fields
     * that parseUri fills.
     */
    public static void setUri(@NonNull Activity activity, @NonNull String url) {
        CallingData data = cache.get(activity.getTaskId());

        if (data == null) {
            data = new CallingData();
            data.caller = 3;
            cache.put(activity.getTaskId(), data);
        }

        data.parseUri(Uri.parse(url));
        data.moduleId = data.resolveModuleId(activity);
    }

    public static void saveToBundle(@NonNull Activity activity, @NonNull Bundle outState) {
        CallingData data = cache.get(activity.getTaskId());

        // Only a positive moduleId is saved. A 0 (no page or the front page) or a -1 (unrecognised
        // page) leaves outState untouched.
        if (data != null && data.moduleId > 0) {
            outState.putParcelable("callingData", data);
        }
    }

    public static void restoreFromBundle(@NonNull Activity activity, @NonNull Bundle savedInstanceState) {
        CallingData data = cache.get(activity.getTaskId());

        // A live record with a resolved page wins over the saved one. Any exception while
        // unparcelling is swallowed and leaves the cache as it was.
        if (data == null || data.moduleId <= 0) {
            try {
                CallingData restored = savedInstanceState.getParcelable("callingData");

                if (restored != null && restored.moduleId > 0) {
                    cache.put(activity.getTaskId(), restored);
                }
            } catch (Exception ignore) { }
        }
    }

    /**
     * Both construction paths overwrite this: setUri sets it on new records and the Parcel
     * constructor reads it. toString prints it in hex.
     */
    private int caller = 272;                   // call from

    private int moduleId;                       // resource id
    private int subModuleId;
    /**
     * -1 means no third-level choice. Only the editor sticker tab sets it, to a value from 0 to 2.
     */
    private int thirdModuleId = -1;
    /**
     * Taken from the textIndex query parameter. It keeps its previous value when that parameter is
     * missing or not an integer.
     */
    private int textIndex;

    private String refer;
    private String module;                      // detailed page
    private String subModule;
    private String thirdModule;

    private String sid;
    private String mid;
    private String load;

    @Nullable
    private ArrayList<Uri> extraStream;

    @Nullable
    private Uri output;

    @Nullable
    private ComponentName root;

    /**
     * Instances come only from setUri or from a Parcel through CREATOR.
     */
    private CallingData() { }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both methods, or every field after it is misread.
     */
    protected CallingData(Parcel in) {
        back = in.readByte() != 0;
        scroll = in.readByte() != 0;
        external = in.readByte() != 0;
        hasUpdate = in.readByte() != 0;
        caller = in.readInt();
        moduleId = in.readInt();
        subModuleId = in.readInt();
        thirdModuleId = in.readInt();
        textIndex = in.readInt();
        refer = in.readString();
        module = in.readString();
        subModule = in.readString();
        thirdModule = in.readString();
        sid = in.readString();
        mid = in.readString();
        load = in.readString();
        // Parcel.createTypedArrayList gives null when writeTypedList was handed a null list, so a
        // missing stream list survives the round trip as null.
        extraStream = in.createTypedArrayList(Uri.CREATOR);
        output = in.readParcelable(Uri.class.getClassLoader());
        root = in.readParcelable(ComponentName.class.getClassLoader());
        param = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (back ? 1 : 0));
        dest.writeByte((byte) (scroll ? 1 : 0));
        dest.writeByte((byte) (external ? 1 : 0));
        dest.writeByte((byte) (hasUpdate ? 1 : 0));
        dest.writeInt(caller);
        dest.writeInt(moduleId);
        dest.writeInt(subModuleId);
        dest.writeInt(thirdModuleId);
        dest.writeInt(textIndex);
        dest.writeString(refer);
        dest.writeString(module);
        dest.writeString(subModule);
        dest.writeString(thirdModule);
        dest.writeString(sid);
        dest.writeString(mid);
        dest.writeString(load);
        dest.writeTypedList(extraStream);
        dest.writeParcelable(output, flags);
        dest.writeParcelable(root, flags);
        dest.writeString(param);
    }

    public static final Parcelable.Creator<CallingData> CREATOR = new Parcelable.Creator<CallingData>() {
        @Override
        public CallingData createFromParcel(Parcel in) {
            return new CallingData(in);
        }

        @Override
        public CallingData[] newArray(int size) {
            return new CallingData[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{\n");
        sb.append("back      = ").append(back).append(",\n");
        sb.append("scroll    = ").append(scroll).append(",\n");
        sb.append("external  = ").append(external).append(",\n");
        sb.append("hasUpdate = ").append(hasUpdate).append(",\n");
        // Ids are printed in hex and indices in decimal, so moduleId 0x7f0a0012 reads like a
        // resource id while thirdModuleId -1 stays readable.
        sb.append("caller        = ").append("0x").append(Integer.toHexString(caller)).append(",\n");
        sb.append("moduleId      = ").append("0x").append(Integer.toHexString(moduleId)).append(",\n");
        sb.append("subModuleId   = ").append("0x").append(Integer.toHexString(subModuleId)).append(",\n");
        sb.append("thirdModuleId = ").append(thirdModuleId).append(",\n");
        sb.append("textIndex     = ").append(textIndex).append(",\n");
        sb.append("refer       = ").append(refer).append(",\n");
        sb.append("module      = ").append(module).append(",\n");
        sb.append("subModule   = ").append(subModule).append(",\n");
        sb.append("thirdModule = ").append(thirdModule).append(",\n");
        sb.append("sid         = ").append(sid).append(",\n");
        sb.append("mid         = ").append(mid).append(",\n");
        sb.append("load        = ").append(load).append(",\n");
        sb.append("extra_stream = ").append(extraStream).append(",\n");
        sb.append("output = ").append(output).append(",\n");
        sb.append("root = ").append(root).append(",\n");
        sb.append("param = ").append(param).append("}");
        return sb.toString();
    }

    private void parseUri(Uri uri) {
        // Each link names its own page, so a later setUri in the same task replaces the module.
        this.module = uri.getHost();
        // Path segments after the second are ignored. When there are no segments, subModule and
        // thirdModule keep whatever an earlier link left in them.
        List<String> segments = uri.getPathSegments();
        if (!CollectionUtils.isEmpty(segments)) {
            this.subModule = segments.get(0);
            if (segments.size() > 1) {
                this.thirdModule = segments.get(1);
            }
        }
        this.sid = getQueryParam(uri, "sid");
        this.mid = getQueryParam(uri, "mid");
        this.refer = getQueryParam(uri, "refer");
        // getQueryParam returns null for a missing key, and Integer.parseInt(null) throws
        // NumberFormatException. Both a missing value and a malformed one such as "2x" therefore
        // leave textIndex unchanged.
        try {
            this.textIndex = Integer.parseInt(getQueryParam(uri, "textIndex"));
        } catch (NumberFormatException ignore) { }
    }

    /**
     * Returns 0 for an empty module or the front page, -1 for an unrecognised page, and a view
     * resource id otherwise. As side effects it may rewrite module, subModule, subModuleId,
     * thirdModule, thirdModuleId and extraStream. For the example in parseUri it returns
     * R.id.btn_editor, with subModuleId R.id.editor_btn_sticker and thirdModuleId 2.
     */
    private int resolveModuleId(@NonNull Activity activity) {
        int resourceId = 0;

        if (TextUtils.isEmpty(module)) {
            resourceId = 0;
            // With no page named, any attached streams are dropped entirely.
            extraStream = null;

        } else {
            // TTPTHELP is rewritten to the banner social page name, so it takes that case below.
            if ("TTPTHELP".equals(module)) {
                module = PushIntents.PageType.TTPTBANNERSOCIAL.name();
            }

            try {
                // Enum valueOf is case-sensitive and throws IllegalArgumentException for a name
                // with no constant, which the catch below handles. For example, "ttptcamera" ends
                // with module null and -1.
                switch (PushIntents.PageType.valueOf(module)) {
                    case TTPTFRONTPAGE:
                        resourceId = 0;
                        // The argument to trimExtraStreams is how many attached streams each page
                        // keeps: 0 drops them all and 1 keeps only the first.
                        trimExtraStreams(0);
                        break;
                    case TTPTCAMERA:
                        resourceId = R.id.btn_camera;
                        trimExtraStreams(0);
                        resolveCamera();
                        break;
                    case TTPTCOSFUN:
                        resourceId = R.id.btn_cosfun;
                        trimExtraStreams(1);
                        break;
                    case TTPTBANNERSOCIAL:
                        resourceId = R.id.btn_main_topic;
                        trimExtraStreams(0);
                        break;
                    case TTPTBEAUTIFY:
                        resourceId = R.id.btn_editor;
                        trimExtraStreams(1);
                        resolveEditorTab();
                        break;
                    case TTPTFACE:
                        resourceId = R.id.btn_beauty;
                        trimExtraStreams(1);
                        resolveFaceSubModule();
                        break;
                    case TTPTMATERIALS:
                        resourceId = R.id.btn_material;
                        trimExtraStreams(0);
                        stripScrollSuffix();
                        break;
                    case TTPTCOS:
                        resourceId = R.id.btn_cosmetics;
                        trimExtraStreams(1);
                        resolveCosmeticSubModule();
                        break;
                    case TTPTPLAYSTICKER:
                        resourceId = R.id.btn_play_sticker;
                        trimExtraStreams(1);
                        resolvePlaySticker();
                        break;
                    case TTPTMARKETING:
                        resourceId = R.id.btn_marketing;
                        trimExtraStreams(0);
                        break;
                    case TTPTFULLMARKETING:
                        resourceId = R.id.btn_full_marketing;
                        trimExtraStreams(0);
                        break;
                    case TTPTBUCKLE:
                        // Buckle sub-pages get the plain indices 0 to 2 rather than view ids. An
                        // empty subModule leaves subModuleId as it was.
                        if (TextUtils.isEmpty(subModule)) {
                        } else {
                            switch (subModule) {
                                case "BuckleScene":
                                    subModuleId = 0;
                                    break;
                                case "Buckle3d":
                                    subModuleId = 1;
                                    break;
                                case "BuckleArt":
                                    subModuleId = 2;
                                    break;
                                default:
                                    subModule = null;
                                    subModuleId = -1;
                                    break;
                            }
                        }
                        resourceId = R.id.btn_buckle;
                        trimExtraStreams(1);
                        break;
                    // Covers PageType constants with no case of their own here, and treats them
                    // like unrecognised names.
                    default:
                        module = null;
                        resourceId = -1;
                        break;
                }
            } catch (IllegalArgumentException ignore) {
                module = null;
                resourceId = -1;
            }
        }

        return resourceId;
    }

    /**
     * Maps the editor tab name from the first path segment to an editor button id. An unknown name
     * nulls subModule and sets subModuleId to -1, so getSubModule returns null. An empty name
     * leaves both untouched.
     */
    private void resolveEditorTab() {
        if (TextUtils.isEmpty(subModule)) {

        } else {
            switch (subModule) {
                case "EditTabAuto":
                    subModuleId = R.id.editor_btn_auto;
                    break;
                case "EditTabColor":
                    subModuleId = R.id.editor_btn_adjust;
                    break;
                case "EditTabBlur":
                    subModuleId = R.id.editor_btn_blur;
                    break;
                case "EditTabCropRotate":
                    subModuleId = R.id.editor_btn_cropRotate;
                    break;
                case "EditTabCrossFlare":
                    subModuleId = R.id.editor_btn_crossflare;
                    break;
                case "EditTabDoodle":
                    subModuleId = R.id.editor_btn_doodle;
                    break;
                case "EditTabEffect":
                    subModuleId = R.id.editor_btn_filter;
                    break;
                case "EditTabFrame":
                    subModuleId = R.id.editor_btn_frame;
                    break;
                case "EditTabMosaic":
                    subModuleId = R.id.editor_btn_mosaic;
                    break;
                case "EditTabNewText":
                    subModuleId = R.id.editor_btn_newtext;
                    break;
                case "EditTabSmartBlur":
                    subModuleId = R.id.editor_btn_smartblur;
                    break;
                case "EditTabSticker":
                    subModuleId = R.id.editor_btn_sticker;

                    // Only the sticker tab reads the second path segment: "StickerPack" gives 0,
                    // "StickerNormal" 1 and "StickerText" 2. An unknown value nulls thirdModule
                    // but leaves thirdModuleId at its prior value, which is -1 on a fresh record.
                    if (TextUtils.isEmpty(thirdModule)) {
                    } else {
                        switch (thirdModule) {
                            case "StickerPack":
                                thirdModuleId = 0;
                                break;
                            case "StickerNormal":
                                thirdModuleId = 1;
                                break;
                            case "StickerText":
                                thirdModuleId = 2;
                                break;
                            default:
                                thirdModule = null;
                                break;
                        }
                    }
                    break;
                default:
                    subModule = null;
                    subModuleId = -1;
                    break;
            }
        }
    }

    /**
     * Same shape as the editor lookup: a known face tool name becomes its beauty view id, an
     * unknown one clears subModule and gives -1, and an empty one changes nothing.
     */
    private void resolveFaceSubModule() {
        if (TextUtils.isEmpty(subModule)) {

        } else {
            switch (subModule) {
                case "FaceSmartBeauty":
                    subModuleId = R.id.beauty_auto;
                    break;
                case "FaceEyeBags":
                    subModuleId = R.id.beauty_eye_bag;
                    break;
                case "FaceEyeExpand":
                    subModuleId = R.id.beauty_eye_enlarger;
                    break;
                case "FaceEyeBright":
                    subModuleId = R.id.beauty_eye_lighter;
                    break;
                case "FaceFilter":
                    subModuleId = R.id.beauty_filter;
                    break;
                case "FaceGlossy":
                    subModuleId = R.id.beauty_glossy;
                    break;
                case "FaceBodyThin":
                    subModuleId = R.id.beauty_moulding_slimming;
                    break;
                case "FaceLegLong":
                    subModuleId = R.id.beauty_moulding_spring;
                    break;
                case "FaceShape":
                    subModuleId = R.id.beauty_slim_face;
                    break;
                case "FaceSkinColor":
                    subModuleId = R.id.beauty_skin_color;
                    break;
                case "FaceSlimNose":
                    subModuleId = R.id.beauty_slim_nose;
                    break;
                case "FaceSmile":
                    subModuleId = R.id.beauty_smile;
                    break;
                case "FaceSmooth":
                    subModuleId = R.id.beauty_smooth;
                    break;
                case "FacePimple":
                    subModuleId = R.id.beauty_spot;
                    break;
                case "FaceTeethWhiten":
                    subModuleId = R.id.beauty_tooth;
                    break;
                case "FaceWhiten":
                    subModuleId = R.id.beauty_whiten;
                    break;
                default:
                    subModule = null;
                    subModuleId = -1;
                    break;
            }
        }
    }

    /**
     * Accepts only "PlaySticker", which maps to the same id as the page button itself. Any other
     * non-empty name clears subModule and gives -1.
     */
    private void resolvePlaySticker() {
        if (TextUtils.isEmpty(subModule)) {

        } else {
            switch (subModule) {
                case "PlaySticker":
                    subModuleId = R.id.btn_play_sticker;
                    break;
                default:
                    subModule = null;
                    subModuleId = -1;
                    break;
            }
        }
    }

    private void resolveCamera() {

    }

    /**
     * Maps a cosmetic part name to its cosmetic view id. Unknown names clear subModule and give
     * -1, and an empty name leaves the fields unchanged.
     */
    private void resolveCosmeticSubModule() {
        if (TextUtils.isEmpty(subModule)) {

        } else {
            switch (subModule) {
                case "CosBlush":
                    subModuleId = R.id.cosmetic_blush;
                    break;
                case "CosContour":
                    subModuleId = R.id.cosmetic_contour;
                    break;
                case "CosDaren":
                    subModuleId = R.id.cosmetic_pack;
                    break;
                case "CosDyehair":
                    subModuleId = R.id.cosmetic_hair;
                    break;
                case "CosEyebrow":
                    subModuleId = R.id.cosmetic_eyebrow;
                    break;
                case "CosEyelash":
                    subModuleId = R.id.cosmetic_eyelash;
                    break;
                case "CosEyelid":
                    subModuleId = R.id.cosmetic_double_eyelid;
                    break;
                case "CosEyeliner":
                    subModuleId = R.id.cosmetic_eyeline;
                    break;
                case "CosEyeshadow":
                    subModuleId = R.id.cosmetic_shadow;
                    break;
                case "CosFoundation":
                    subModuleId = R.id.cosmetic_basic;
                    break;
                case "CosLip":
                    subModuleId = R.id.cosmetic_lips;
                    break;
                case "CosNose":
                    subModuleId = R.id.cosmetic_nose;
                    break;
                case "CosPupil":
                    subModuleId = R.id.cosmetic_pupil;
                    break;
                case "CosWocan":
                    subModuleId = R.id.cosmetic_eye_wocan;
                    break;
                default:
                    subModule = null;
                    subModuleId = -1;
                    break;
            }
        }
    }

    /**
     * With an empty subModule, subModule, subModuleId and scroll are all left untouched.
     */
    private void stripScrollSuffix() {
        if (TextUtils.isEmpty(subModule)) {

        } else {
            if (subModule.endsWith("Scroll")) {
                subModule = subModule.substring(0, subModule.length() - "Scroll".length());
                scroll = true;
            }
            // no material sub-module is recognised, so it is always cleared
            subModule = null;
            subModuleId = -1;
            scroll = false;
        }
    }

    /**
     * Keeps at most the first `to` streams. For example, three Uris trimmed to 1 leave only the
     * first, and trimmed to 0 they leave an empty list rather than null. A null list stays null.
     */
    private void trimExtraStreams(int to) {
        if (extraStream != null && extraStream.size() > to) {
            // subList returns a view backed by the original list, so it is copied into a new
            // ArrayList that holds only the kept entries.
            extraStream = new ArrayList<>(extraStream.subList(0, to));
        }
    }

    /**
     * Returns null when the key is absent or on any exception. Android's getQueryParameterNames
     * throws UnsupportedOperationException for opaque URIs such as "mailto:" links, so those also
     * yield null here rather than failing the parse.
     */
    private String getQueryParam(Uri uri, @NonNull String key) {
        String param = null;
        try {
            if (uri.getQueryParameterNames() != null && uri.getQueryParameterNames().contains(key)) {
                param = uri.getQueryParameter(key);
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return param;
    }
}
