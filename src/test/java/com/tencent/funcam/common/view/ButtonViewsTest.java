/*
 * Tests RecyclerButtonView built from array resources and from code, plus the whole-item
 * smooth-scrolling layout manager. The shared listener logs clicks by title and selections as
 * previous>current, and its onSelect returns true for every selection. show sets a view as content
 * and drains the main looper, so the view is laid out before its children are read.
 */
package com.tencent.funcam.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.funcam.R;
import com.tencent.funcam.common.ButtonModel;
import com.tencent.funcam.common.widget.recyclerview.SmoothScrollLinearLayoutManager;
import com.tencent.funcam.logic.manager.ButtonStateManager;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ButtonViewsTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    private final RecyclerButtonView.ButtonListener listener = new RecyclerButtonView.ButtonListener() {
        @Override
        public void onClick(ButtonModel model, View view) {
            events.add("click " + model.title);
        }

        @Override
        public boolean onSelect(int previousId, int currentId, ButtonModel model, View view) {
            events.add("select " + previousId + ">" + currentId);
            return true;
        }
    };

    @Before
    public void setUp() {
        AppContext.init(org.robolectric.RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void show(View view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawableRes(View item) {
        // Reads the resource id that the item's indicator drawable was created from.
        return shadowOf(((ImageView) item.findViewById(com.tencent.huquw.R.id.indicator)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void menuFromArraysShowsBadgesAndSelects() {
        // A stored state of 3 under button_state_ plus the flag id is expected to give the Auto
        // item the 3 hot badge.
        PrefUtils.getPreferences().edit().putInt("button_state_BeautyAuto", 3).commit();
        RecyclerButtonView view = new RecyclerButtonView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.bvItemLayout, "@layout/item_button_view")
                .addAttribute(R.attr.bvLabels, "@array/menu_beauty_labels")
                .addAttribute(R.attr.bvImages, "@array/menu_beauty_icons")
                .addAttribute(R.attr.bvIds, "@array/menu_beauty_id")
                .addAttribute(R.attr.bvFlagIds, "@array/menu_beauty_flags").build());
        view.setListener(listener);
        show(view);

        // Ten models are expected from the label, icon, id and flag arrays.
        assertEquals(10, view.getModels().size());
        View auto = view.getChildAt(0);
        assertEquals(com.tencent.huquw.R.id.beauty_auto, auto.getId());
        assertEquals("Auto", ((TextView) auto.findViewById(com.tencent.huquw.R.id.text)).getText().toString());
        assertEquals(com.tencent.huquw.R.drawable.ic_indicator_3_hot, drawableRes(auto));
        // The second item has no stored state and shows a different badge.
        assertEquals(com.tencent.huquw.R.drawable.ic_indicator_4_point, drawableRes(view.getChildAt(1)));

        View skin = view.getChildAt(3);
        // Clicking the fourth item selects it; the previous id -1 means nothing was selected
        // before, and the click entry is logged before the select entry.
        skin.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(com.tencent.huquw.R.id.beauty_skin_color, view.getSelectedId());
        assertTrue(view.getButtons().get(com.tencent.huquw.R.id.beauty_skin_color).isSelected());
        assertEquals("[click Skin colour, select -1>" + skin.getId() + "]", events.toString());

        // Clicking Auto resets its stored badge state to 0.
        auto.performClick();
        assertEquals(0, ButtonStateManager.getInstance().getState("BeautyAuto", null));

        // A divider added to the view's own list, handed back, shows with its icon's width.
        ButtonModel divider = new ButtonModel();
        divider.id = com.tencent.huquw.R.id.divider;
        divider.iconResId = com.tencent.huquw.R.drawable.divider;
        // The list from getModels is changed in place and handed back, giving 11 items; a positive
        // width shows the divider took its icon's size.
        view.getModels().add(1, divider);
        view.updateModels(view.getModels(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(11, view.getAdapter().getItemCount());
        assertTrue(view.getChildAt(1).getWidth() > 0);
    }

    @Test
    public void codeBuiltButtonsScrollAndClickOnRequest() {
        RecyclerButtonView view = new RecyclerButtonView(activity);
        // Without attributes, the item layout id must be set before models are shown.
        view.setItemLayoutId(com.tencent.huquw.R.layout.item_button_view);
        view.setListener(listener);
        ArrayList<ButtonModel> models = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            ButtonModel model = new ButtonModel();
            model.id = 100 + i;
            model.title = "b" + i;
            model.flagId = "b" + i;
            models.add(model);
        }
        show(view);
        view.updateModels(models, false);
        shadowOf(Looper.getMainLooper()).idle();

        // setCurrentButton is expected to scroll and then click id 110, logging a click and a
        // select, so 300 ms is idled before the checks.
        view.setCurrentButton(110);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("[click b10, select -1>110]", events.toString());
        assertEquals(110, view.getSelectedId());
        // Asking again for the selected button keeps it selected.
        view.setCurrentButton(110);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(110, view.getSelectedId());
    }

    @Test
    public void smoothScrollManagerScrollsByWholeItems() {
        RecyclerButtonView view = new RecyclerButtonView(activity);
        view.setItemLayoutId(com.tencent.huquw.R.layout.item_button_view);
        view.setLayoutManager(new SmoothScrollLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false, 0, 300));
        ArrayList<ButtonModel> models = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            models.add(new ButtonModel());
        }
        show(view);
        view.updateModels(models, false);
        shadowOf(Looper.getMainLooper()).idle();

        // With up to 2 s for the animation, item 6 is expected to be first visible and flush at
        // left 0, so the scroll ends on a whole-item boundary.
        view.smoothScrollToPosition(6);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LinearLayoutManager manager = (LinearLayoutManager) view.getLayoutManager();
        assertEquals(6, manager.findFirstVisibleItemPosition());
        assertEquals(0, manager.findViewByPosition(6).getLeft());
    }
}
