/*
 * A list setting whose choices are countdown lengths in seconds, built in code rather than read
 * from XML, with each value being the number as text and each label a localized string.
 */
package com.tencent.funcam.camerasdk.data;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.huquw.R;

public class CountDownTimerPreference extends ListPreference {
    private static final int[] TIMER_VALUES = new int[]{0, 3, 5};

    public CountDownTimerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEntries(context);
    }

    private void initEntries(Context context) {

        CharSequence[] entries = new CharSequence[TIMER_VALUES.length];
        CharSequence[] values = new CharSequence[TIMER_VALUES.length];

        // For 0, 3 and 5 the values become "0", "3" and "5"; index 0 gets the off label, while 3
        // gets the plural form picked for quantity 3 and formatted with 3.
        for (int i = 0; i < TIMER_VALUES.length; i++) {
            values[i] = Integer.toString(TIMER_VALUES[i]);
            if (i == 0) {
                entries[0] = context.getString(R.string.common_setting_off);
            } else {
                entries[i] = context.getResources()
                        .getQuantityString(R.plurals.pref_camera_timer_entry, TIMER_VALUES[i], TIMER_VALUES[i]);
            }


        }

        setEntries(entries);
        setEntryValues(values);

    }
}
