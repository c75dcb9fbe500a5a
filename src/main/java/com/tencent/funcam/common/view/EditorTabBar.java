/*
 * Editor bar that treats each TabButton found inside its center container as a tab keyed by view
 * id. Tab clicks reach onClick, where TabListener.onTabSelecting may veto them, and then go to
 * selectTab. selectTab notifies onTabChanged unless the call is marked as from the API, then marks
 * only the chosen tab selected and records it in curTabId. Cancel and done clicks reach the
 * listener's onCancel and onDone through EditorBar.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.funcam.common.IntMap;

public class EditorTabBar extends EditorBar {

    private static final String TAG = EditorTabBar.class.getSimpleName();
    protected IntMap<TabButton> tabs;
    protected TabListener listener;

    /**
     * -1 means no tab has been chosen through selectTab yet, and it is the preId passed to the
     * first onTabChanged.
     */
    private int curTabId = -1;

    private Context context;
    public EditorTabBar(Context context) {
        this(context, null);
    }

    public EditorTabBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorTabBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        tabs = new IntMap<>();
        // Runs after super has inflated container. getLayoutId returns 0, so this bar needs its
        // center layout from the attribute. In the layout editor super leaves container null.
        if (!isInEditMode()) {
            registerTabs(container);
        }
    }

    protected void registerTabs(ViewGroup container) {
        // Searches depth first and gives each TabButton this bar as its click listener; the
        // children of a TabButton are not searched.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof TabButton) {
                tabs.put(child.getId(), (TabButton) child);
                child.setOnClickListener(this);
                continue;
            }
            if (child instanceof ViewGroup) {
                registerTabs((ViewGroup) child);
            }
        }
    }

    @Override
    public void onDoneClicked(View view) {
        if (listener != null) {
            listener.onDone();
        }
    }

    @Override
    public void onCancelClicked(View view) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // This also runs for cancel and done clicks after super.onClick. Returning true from
        // onTabSelecting stops the selection, and selectTab returns at once when the tab it gets
        // is null.
        if (listener != null && listener.onTabSelecting(id)) {
            return;
        }
        selectTab(id, tabs.get(id), false);
    }

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public void setTab(int index) {
        // index is a position among the registered tabs, not a view id, and listeners are notified
        // because fromApi is false.
        int tabId = tabs.keyAt(index);
        selectTab(tabId, tabs.get(tabId), false);
    }

    public void selectTab(int tabId, TabButton tab, boolean fromApi){
        // Choosing the current tab again does nothing, so clicking the active tab neither
        // deselects it nor fires onTabChanged.
        if (curTabId == tabId || tab == null) {
            return;
        }
        if (listener != null && !fromApi) {
            // The callback runs before selection states change, so it sees the old curTabId as
            // preId; going from -1 to tab A gives onTabChanged(-1, A, A's text).
            listener.onTabChanged(curTabId, tab.getId(), tab.getText().toString());
        }
        for (int i = 0; i < tabs.size(); i++) {
            TabButton btn = tabs.get(tabs.keyAt(i));
            // Past the early return tabId differs from curTabId, so this selects exactly the tab
            // with tabId, clears the rest, and curTabId then becomes tabId.
            btn.setSelected(btn.getId() == tabId && curTabId != btn.getId());
        }
        curTabId = curTabId == tabId ? -1 : tabId;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public int getCurTabId() {
        return curTabId;
    }

    public interface TabListener extends BarListener {
        boolean onTabSelecting(int id);

        void onTabChanged(int preId, int id, String tag);
    }
}
