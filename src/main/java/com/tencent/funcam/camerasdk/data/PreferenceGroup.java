/*
 * A container setting that holds child preferences in insertion order, forwards invalidate to each
 * child, and searches nested groups for a list setting by its key.
 */
package com.tencent.funcam.camerasdk.data;

import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.Iterator;

public class PreferenceGroup extends CameraPreference {
    private ArrayList<CameraPreference> preferences = new ArrayList<>();

    public PreferenceGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addPreference(CameraPreference preference) {
        this.preferences.add(preference);
    }

    public void removePreference(int index) {
        this.preferences.remove(index);
    }

    public CameraPreference getPreference(int index) {
        return this.preferences.get(index);
    }

    public int getPreferenceCount() {
        return this.preferences.size();
    }

    @Override
    public void invalidate() {
        Iterator<CameraPreference> it = this.preferences.iterator();
        while (it.hasNext()) {
            it.next().invalidate();
        }
    }

    /**
     * Depth-first search in insertion order: a direct list child is checked when reached and a
     * nested group is searched fully before later siblings, so the first match wins if keys
     * repeat. Matching uses getPreferenceKey, not the base key, and the result is null when
     * nothing matches.
     */
    public ListPreference findListPreference(String key) {
        int n = this.preferences.size();
        for (int i = 0; i < n; i++) {
            CameraPreference p = this.preferences.get(i);
            if (p instanceof ListPreference) {
                ListPreference pref = (ListPreference) p;
                if (pref.getPreferenceKey().equals(key)) {
                    return pref;
                }
            } else if (p instanceof PreferenceGroup) {
                PreferenceGroup grp = (PreferenceGroup) p;
                ListPreference pref = grp.findListPreference(key);
                if (pref != null) {
                    return pref;
                }
            }
        }
        return null;
    }
}
