/*
 * Checks that the editor action bar forwards its button and title clicks to its listeners and that
 * its side buttons stop being clickable once disabled. Also checks that the tab bar changes tabs
 * only when its listener does not block the change. Both listeners append to one list, which is
 * compared as a string.
 */
package com.tencent.funcam.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.funcam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditorBarsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    @Test
    public void actionBarDispatchesItsButtons() {
        EditorActionBar bar = new EditorActionBar(context);
        bar.setListener(new EditorActionBar.ActionListener() {
            public void onUndo() { events.add("undo"); }
            public void onRedo() { events.add("redo"); }
            public void onHelp() { events.add("help"); }
            public void onDone() { events.add("done"); }
            public void onCancel() { events.add("cancel"); }
        });
        bar.setOnTitleClick(v -> events.add("title " + ((android.widget.TextView) v).getText()));
        bar.setTitle("Crop");
        // Undo, redo, help and the title are clicked in this order, and the log must match it.
        for (int id : new int[]{com.tencent.huquw.R.id.btn_undo, com.tencent.huquw.R.id.btn_redo,
                com.tencent.huquw.R.id.btn_help, com.tencent.huquw.R.id.title}) {
            bar.findViewById(id).performClick();
        }
        // With the disable flag on, pressing the right button logs done once and is expected to
        // leave both side buttons unclickable; cancel never appears because the left button is
        // never clicked.
        bar.setCanDisableFlag(true);
        bar.getRightBtn().performClick();
        assertEquals("[undo, redo, help, title Crop, done]", events.toString());
        assertFalse(bar.getLeftBtn().isClickable() || bar.getRightBtn().isClickable());
    }

    @Test
    public void tabBarSelectsTabsUnlessVetoed() {
        EditorTabBar bar = new EditorTabBar(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.ebCenterContainer, "@layout/editor_center_tab_container").build());
        final int adjust = com.tencent.huquw.R.id.editor_tab_adjust;
        bar.setListener(new EditorTabBar.TabListener() {
            // Returning true for the adjust tab is expected to block it: its click changes
            // nothing, while the filter click goes through and logs Filter.
            public boolean onTabSelecting(int id) { return id == adjust; }
            public void onTabChanged(int preId, int id, String tag) { events.add(tag); }
            public void onDone() { }
            public void onCancel() { }
        });
        TabButton filter = (TabButton) bar.findViewById(com.tencent.huquw.R.id.editor_tab_filter);
        TabButton text = (TabButton) bar.findViewById(com.tencent.huquw.R.id.editor_tab_text);
        filter.performClick();
        bar.findViewById(adjust).performClick();
        assertTrue(filter.isSelected());
        assertEquals(filter.getId(), bar.getCurTabId());

        // Selecting text directly moves the selection off filter, and no tab-changed entry is
        // expected for it, so the log keeps only Filter.
        bar.selectTab(text.getId(), text, true);
        assertTrue(text.isSelected());
        assertFalse(filter.isSelected());
        assertEquals("[Filter]", events.toString());
    }
}
