/*
 * Exercises camera list preferences built from attribute sets. The tests cover reading key,
 * default and entries from resources, storing values in shared preferences named by the key,
 * reloading them on invalidate, filtering entries while keeping icon arrays parallel, and finding
 * a preference by key through nested groups. AppContext is initialised with the test application
 * before each test.
 */
package com.tencent.funcam.camerasdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.util.AttributeSet;

import com.tencent.funcam.R;
import com.tencent.funcam.camerasdk.data.CountDownTimerPreference;
import com.tencent.funcam.camerasdk.data.IconListPreference;
import com.tencent.funcam.camerasdk.data.ListPreference;
import com.tencent.funcam.camerasdk.data.PreferenceGroup;
import com.tencent.funcam.util.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CameraPreferencesTest {
    /**
     * Serves both as the preference key and as the shared-preferences file name in the direct
     * writes below.
     */
    private static final String KEY = "pref_camera_timer_key";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppContext.init(app);
    }

    /**
     * Builds the timer preference's attributes; only defaultValue varies, and it may be a literal
     * or an array reference.
     */
    private AttributeSet timerAttrs(String defaultValue) {
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.key, KEY)
                .addAttribute(R.attr.defaultValue, defaultValue)
                .addAttribute(R.attr.entryValues, "@array/pref_camera_timer_entryvalues")
                .addAttribute(R.attr.entries, "@array/pref_camera_timer_entries")
                .addAttribute(R.attr.icons, "@array/pref_camera_timer_icons")
                .addAttribute(R.attr.selectedIcons, "@array/pref_camera_timer_icons_selected")
                .build();
    }

    @Test
    public void listPreferenceReadsItsAttributesStoresAndFilters() {
        ListPreference pref = new ListPreference(app, timerAttrs("3"));
        assertEquals(KEY, pref.getKey());
        assertEquals("3", pref.getValue());
        pref.setValue("5");
        pref.setValue("7"); // not an entry value: dropped
        assertEquals("5", pref.getValue());
        // A fresh instance with default 3 reads 5, so setValue stored the value and did not only
        // keep it in memory.
        assertEquals("5", new ListPreference(app, timerAttrs("3")).getValue());

        // A direct write to storage leaves the cached 5 in place until invalidate reloads the
        // stored 0.
        app.getSharedPreferences(KEY, 0).edit().putString(KEY, "0").commit();
        assertEquals("5", pref.getValue());
        pref.invalidate();
        assertEquals("0", pref.getValue());

        // Filtering keeps only the listed values in their original order and cuts the labels in
        // step, so the dropped 3 then has index -1.
        pref.filterEntries(Arrays.asList("0", "5"));
        assertArrayEquals(new CharSequence[]{"0", "5"}, pref.getEntryValues());
        assertArrayEquals(new CharSequence[]{"Off", "5 seconds"}, pref.getEntries());
        assertEquals(-1, pref.indexOfValue("3"));

        // a default given as an array reference takes its first item that is an entry value
        app.getSharedPreferences(KEY, 0).edit().clear().commit();
        // Clearing removed the 5 stored earlier, so the default decides the value here.
        assertEquals("0", new ListPreference(app,
                timerAttrs("@array/pref_camera_timer_entryvalues")).getValue());
    }

    @Test
    public void iconListKeepsIconsParallelWhenFiltered() {
        // The icon and selected-icon arrays are expected to shrink at the same indices as the
        // entry values, leaving 3 and 5.
        IconListPreference pref = new IconListPreference(app, timerAttrs("0"));
        pref.filterEntries(Arrays.asList("3", "5"));
        assertArrayEquals(new int[]{R.drawable.ic_camera_timer_3, R.drawable.ic_camera_timer_5},
                pref.getIconIds());
        assertArrayEquals(new int[]{R.drawable.ic_camera_timer_3_selected,
                R.drawable.ic_camera_timer_5_selected}, pref.getSelectedIconIds());
        assertArrayEquals(new CharSequence[]{"3", "5"}, pref.getEntryValues());
    }

    @Test
    public void timerPreferenceLabelsItsSecondsAndGroupFindsItByKey() {
        // Only key and default are given; entries and values are expected to come from the class
        // itself, with labels built from the seconds.
        CountDownTimerPreference timer = new CountDownTimerPreference(app, Robolectric
                .buildAttributeSet().addAttribute(R.attr.key, KEY)
                .addAttribute(R.attr.defaultValue, "0").build());
        assertArrayEquals(new CharSequence[]{"Off", "3 seconds", "5 seconds"}, timer.getEntries());
        assertArrayEquals(new CharSequence[]{"0", "3", "5"}, timer.getEntryValues());

        AttributeSet groupAttrs = Robolectric.buildAttributeSet().addAttribute(R.attr.key, "camera").build();
        PreferenceGroup root = new PreferenceGroup(app, groupAttrs);
        PreferenceGroup inner = new PreferenceGroup(app, groupAttrs);
        root.addPreference(inner);
        inner.addPreference(timer);
        // The timer sits two levels down, so the lookup must search nested groups; an unknown key
        // yields null.
        assertSame(timer, root.findListPreference(KEY));
        assertNull(root.findListPreference("pref_camera_flash_key"));

        assertEquals("0", timer.getValue());
        app.getSharedPreferences(KEY, 0).edit().putString(KEY, "3").commit();
        // Invalidating the root is expected to reach the nested timer and reload its stored 3.
        root.invalidate();
        assertEquals("3", timer.getValue());
    }
}
