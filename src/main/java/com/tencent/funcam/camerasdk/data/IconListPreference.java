/*
 * Extends a list setting with up to three icon arrays (normal, selected and disabled) that run
 * parallel to its entry values, plus a default icon. The constructor resolves each array attribute
 * into resource ids, and an absent attribute leaves that array null. Filtering drops icons at the
 * same indices as the entries it removes, so each non-null icon array keeps lining up with the
 * entry values position by position.
 */
package com.tencent.funcam.camerasdk.data;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.tencent.funcam.R;
import com.tencent.funcam.camerasdk.util.IntArray;

import java.util.List;

public class IconListPreference extends ListPreference {
    private int defaultIconId;
    private boolean enabled = true;
    private int[] iconIds;
    private int[] selectedIconIds;
    private int[] disabledIconIds;

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.IconListPreference, 0, 0);
        Resources res = context.getResources();

        // A resource id of 0 means absent.
        defaultIconId = attributes.getResourceId(R.styleable.IconListPreference_defaultIcon, 0);
        iconIds = loadIconIds(res, attributes.getResourceId(R.styleable.IconListPreference_icons, 0));
        selectedIconIds = loadIconIds(res, attributes.getResourceId(R.styleable.IconListPreference_selectedIcons, 0));
        disabledIconIds = loadIconIds(res, attributes.getResourceId(R.styleable.IconListPreference_disabledIcons, 0));

        attributes.recycle();
    }

    public int getDefaultIconId() {
        return this.defaultIconId;
    }

    public int[] getIconIds() {
        return this.iconIds;
    }

    public int[] getSelectedIconIds() {
        return this.selectedIconIds;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Resolves a typed-array resource into the resource ids of its items; an id of 0 yields null,
     * and an item that is not a resource yields 0.
     */
    private int[] loadIconIds(Resources resources, int id) {
        int[] iconIds = null;
        if (id != 0) {
            TypedArray ta = resources.obtainTypedArray(id);
            int n = ta.length();
            iconIds = new int[n];
            for (int i = 0; i < n; i++) {
                iconIds[i] = ta.getResourceId(i, 0);
            }
            ta.recycle();
        }
        return iconIds;
    }

    /**
     * This runs before the superclass filter because it walks the unfiltered entry values; calling
     * super first would leave indices that no longer line up with the icons. Example: values off,
     * on and auto with icons a, b and c, filtered with accepted [on], leave icons [b].
     */
    @Override
    public void filterEntries(List<String> acceptedValues) {
        CharSequence[] origValues = getEntryValues();
        IntArray newIconIds = new IntArray();
        IntArray newSelectedIconIds = new IntArray();
        IntArray newDisabledIconIds = new IntArray();

        for (int i = 0, n = origValues.length; i < n; i++) {
            if (acceptedValues.indexOf(origValues[i].toString()) >= 0) {
                // Each non-null icon array must be at least as long as the entry values, or index
                // i throws.
                if (this.iconIds != null) {
                    newIconIds.add(this.iconIds[i]);
                }

                if (this.selectedIconIds != null) {
                    newSelectedIconIds.add(this.selectedIconIds[i]);
                }

                if (this.disabledIconIds != null) {
                    newDisabledIconIds.add(this.disabledIconIds[i]);
                }
            }
        }

        if (this.iconIds != null) {
            this.iconIds = newIconIds.toArray(new int[newIconIds.size()]);
        }

        if (this.selectedIconIds != null) {
            this.selectedIconIds = newSelectedIconIds.toArray(new int[newSelectedIconIds.size()]);
        }

        if (this.disabledIconIds != null) {
            this.disabledIconIds = newDisabledIconIds.toArray(new int[newDisabledIconIds.size()]);
        }

        super.filterEntries(acceptedValues);
    }
}
