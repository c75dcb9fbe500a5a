/*
 * A single-choice camera setting made of parallel arrays of labels, stored values and optional
 * summaries, one or more default candidates, and a current value kept in shared preferences. The
 * value is read lazily and cached until invalidate. Writes go through setValue, which accepts only
 * known entry values, and filterEntries narrows the choices to an accepted subset.
 */
package com.tencent.funcam.camerasdk.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.tencent.funcam.R;
import com.tencent.funcam.camerasdk.util.CameraUtil;

import java.util.ArrayList;
import java.util.List;

public class ListPreference extends CameraPreference {
    private static final String TAG = ListPreference.class.getSimpleName();
    private final String preferenceKey;
    private CharSequence[] entries;
    private CharSequence[] entryValues;
    private final CharSequence[] defaultValues;
    private CharSequence[] summaries;

    private String value;
    private boolean valueLoaded = false;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ListPreference, 0, 0);
        // This key is passed to PreferenceStore to pick the shared preferences and is also the
        // entry name inside them.
        preferenceKey = CameraUtil.checkNotNull(attributes.getString(R.styleable.ListPreference_key));

        // a reference points to an array of default values, otherwise a single one is given
        TypedValue defaultStringOrStringArray = attributes.peekValue(R.styleable.ListPreference_defaultValue);
        // A missing plain default leaves one null element.
        if (defaultStringOrStringArray != null && defaultStringOrStringArray.type == TypedValue.TYPE_REFERENCE) {
            defaultValues = attributes.getTextArray(R.styleable.ListPreference_defaultValue);
        } else {
            defaultValues = new CharSequence[1];
            defaultValues[0] = attributes.getString(R.styleable.ListPreference_defaultValue);
        }

        // Entries and values are kept parallel; a missing array becomes empty.
        setEntries(attributes.getTextArray(R.styleable.ListPreference_entries));

        setEntryValues(attributes.getTextArray(R.styleable.ListPreference_entryValues));

        setSummaries(attributes.getTextArray(R.styleable.ListPreference_summaries));

        attributes.recycle();
    }

    public String getPreferenceKey(){
        return preferenceKey;
    }

    public CharSequence[] getEntries() {
        return this.entries;
    }

    public CharSequence[] getEntryValues() {
        return this.entryValues;
    }

    public CharSequence[] getSummaries() {
        return this.summaries;
    }

    public void setEntries(CharSequence[] entries) {
        this.entries = entries != null ? entries : new CharSequence[0];
    }

    public void setEntryValues(CharSequence[] entryValues) {
        this.entryValues = entryValues != null ? entryValues : new CharSequence[0];
    }

    public void setSummaries(CharSequence[] summaries) {
        this.summaries = summaries != null ? summaries : new CharSequence[0];
    }

    /**
     * On the first call, or after invalidate, reads the stored string; if nothing is stored it
     * falls back to the first default that is also an entry value, or null when no default
     * matches.
     */
    public String getValue() {
        if (!this.valueLoaded) {
            SharedPreferences prefs = PreferenceStore.getPreferences(preferenceKey);
            this.value = prefs.getString(preferenceKey, findDefaultValue());
            this.valueLoaded = true;
        }
        return this.value;
    }

    /**
     * Defaults are tried in order and each is checked against every entry value, so defaults
     * [auto, on] with values [off, on] give "on".
     */
    private String findDefaultValue() {
        for (int i = 0; i < this.defaultValues.length; i++) {
            for (int j = 0; j < this.entryValues.length; j++) {
                if (this.entryValues[j].equals(this.defaultValues[i])) {
                    return this.defaultValues[i].toString();
                }
            }
        }
        return null;
    }

    /**
     * A value that is not among the entries is ignored, leaving both the cached and the stored
     * value unchanged.
     */
    public void setValue(String value) {
        if (indexOfValue(value) >= 0) {
            this.value = value;
            persistValue(value);
        }
    }

    /**
     * Throws if index is outside the current entry values.
     */
    public void setValueIndex(int index) {
        setValue(this.entryValues[index].toString());
    }

    public int indexOfValue(String value) {
        for (int i = 0, n = this.entryValues.length; i < n; i++) {
            if (CameraUtil.equals(this.entryValues[i], value)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * apply writes asynchronously, but setValue has already updated the cached value, so getValue
     * sees the new value at once.
     */
    protected void persistValue(String value) {
        SharedPreferences.Editor editor = PreferenceStore.getPreferences(preferenceKey).edit();
        editor.putString(preferenceKey, value);
        editor.apply();
    }

    /**
     * Only clears the loaded flag, so the next getValue reads storage again and picks up writes
     * made elsewhere.
     */
    @Override
    public void invalidate() {
        this.valueLoaded = false;
    }

    /**
     * Keeps, in their original order, the entries whose value text appears in acceptedValues; an
     * empty accepted list leaves no choices.
     */
    public void filterEntries(List<String> acceptedValues) {
        ArrayList<CharSequence> newEntries = new ArrayList<CharSequence>();
        ArrayList<CharSequence> newEntryValues = new ArrayList<CharSequence>();

        for (int i = 0, n = this.entryValues.length; i < n; i++) {
            if (acceptedValues.indexOf(this.entryValues[i].toString()) >= 0) {
                newEntries.add(this.entries[i]);
                newEntryValues.add(this.entryValues[i]);
            }
        }

        int n = newEntries.size();
        this.entries = newEntries.toArray(new CharSequence[n]);
        this.entryValues = newEntryValues.toArray(new CharSequence[n]);
    }
}
