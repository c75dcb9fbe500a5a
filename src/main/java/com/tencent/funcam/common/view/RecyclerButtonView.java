/*
 * Shows a horizontal, scrollable row of buttons, one per ButtonModel. The models come either from
 * resource arrays named in the XML attributes, read in the constructor, or from a list passed to
 * updateModels later. The inner adapter inflates itemLayoutId for each item. It stamps the model's
 * id and tags on the view, sets icon, title, size, margins and the indicator state read from
 * ButtonStateManager, and gives divider items their own layout path. A click hides and marks read
 * the indicator, calls ButtonListener.onClick and then onSelect to toggle selectedId, may scroll
 * the item fully into view, and rebinds every item. Each bind also records the view in buttonViews
 * and arms a one-shot layout listener that updates edgeIndexes, whose range of flag ids is
 * reported to ButtonStateManager on detach.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.funcam.common.ButtonModel;
import com.tencent.funcam.logic.manager.ButtonStateManager;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.AppStateUtil;
import com.tencent.funcam.util.CollectionUtils;
import com.tencent.funcam.util.PrefUtils;
import com.tencent.funcam.util.ViewUtils;
import com.tencent.huquw.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class RecyclerButtonView extends RecyclerView {
    private static final String TAG = RecyclerButtonView.class.getSimpleName();

    // 滑动时可见范围的索引，0、1分别表示开始的视图索引和结束的视图索引
    private final int[] edgeIndexes = new int[2];
    // 指示器本地icon素材ids
    private final int[] indicatorResIds = new int[3];
    private Context context;
    private ButtonListener listener;
    private EffectListener effectListener;
    private LayoutInflater inflater;
    /**
     * Created once at the end of the constructor; every rebind in this class goes through it.
     */
    private ButtonAdapter adapter;
    // For UI-model options
    private ArrayList<ButtonModel> models = new ArrayList<ButtonModel>();
    /**
     * Maps a view id to the last item view bound with that id. It is filled on each bind, cleared
     * by updateModels and handed out live by getButtons.
     */
    private HashMap<Integer, View> buttonViews = new HashMap<Integer, View>();

    private HashMap<Integer, Integer> customValues = new HashMap<>();
    /**
     * -1 means no selection. Otherwise it holds the view id of the selected item, which bindHolder
     * compares against to set the selected state.
     */
    private int selectedId = -1;
    /**
     * Mirrors setEnabled so that items bound later get the same enabled state as the children
     * present at the call.
     */
    private boolean enabled = true;
    /**
     * When true, items share the screen width equally instead of using their layout or attribute
     * width.
     */
    private boolean fixedWidthMode = false;
    private boolean clickScrollEnabled = true;
    /**
     * Set for the duration of a click handler; a click that arrives while it is set is ignored.
     */
    private volatile boolean clicking = false;
    /**
     * The row's own side margins, captured by updateModels and subtracted from the screen width in
     * fixed-width mode.
     */
    private int leftMargin = 0;
    private int rightMargin = 0;
    private int scrollX = 0;
    /**
     * Width per item in fixed-width mode; a value of 0 or less makes bindHolder compute it on
     * first use.
     */
    private int itemWidth;
    // Divider items wrap their icon.
    private int fixedItemWidth = ViewGroup.LayoutParams.WRAP_CONTENT;

    // For Customization
    private int itemLayoutId;
    /**
     * Resource id of the ids array. Besides loading ids, bindHolder compares it with the beauty,
     * editor and cosmetics arrays to pick per-menu layout rules.
     */
    private int menuType;
    /**
     * Item width and height from attributes; they stay -1 when the attribute is absent, and
     * bindHolder applies only positive values.
     */
    private int itemWidthPx;
    private int itemHeightPx;
    /**
     * Pixel gap used as item margins; 0 turns the margin step in bindHolder off.
     */
    private int horizontalSpacing;

    public RecyclerButtonView(Context context) {
        this(context, null);
    }

    public RecyclerButtonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        scrollX = 0;

        long start = System.currentTimeMillis();

        this.context = context;
        inflater = LayoutInflater.from(context);

        // A horizontal LinearLayoutManager makes the list scroll sideways, one item after another.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        // Without attrs, the models stay empty and itemLayoutId stays 0 until setItemLayoutId is
        // called.
        if (null != attrs) {
            TypedArray ta = context.obtainStyledAttributes(attrs, com.tencent.funcam.R.styleable.ButtonView, defStyleAttr, 0);

            itemLayoutId = ta.getResourceId(com.tencent.funcam.R.styleable.ButtonView_bvItemLayout, 0);

            // For strings array
            int labelsRes = ta.getResourceId(com.tencent.funcam.R.styleable.ButtonView_bvLabels, 0);
            TypedArray labels = null;
            if (labelsRes != 0) {
                labels = this.context.getResources().obtainTypedArray(labelsRes);
            }

            // For Images array
            int imgRes = ta.getResourceId(com.tencent.funcam.R.styleable.ButtonView_bvImages, 0);
            TypedArray images = null;
            if (imgRes != 0) {
                images = this.context.getResources().obtainTypedArray(imgRes);
            }

            // For Ids array
            menuType = ta.getResourceId(com.tencent.funcam.R.styleable.ButtonView_bvIds, 0);
            TypedArray ids = null;
            if (menuType != 0) {
                ids = this.context.getResources().obtainTypedArray(menuType);
            }

            // For Flag ids array
            int flagIds = ta.getResourceId(com.tencent.funcam.R.styleable.ButtonView_bvFlagIds, 0);
            TypedArray flags = null;
            if (flagIds != 0) {
                flags = this.context.getResources().obtainTypedArray(flagIds);
            }

            itemWidthPx = ta.getDimensionPixelSize(com.tencent.funcam.R.styleable.ButtonView_bvItemWidth, -1);
            itemHeightPx = ta.getDimensionPixelSize(com.tencent.funcam.R.styleable.ButtonView_bvItemHeight, -1);
            horizontalSpacing = ta.getDimensionPixelSize(com.tencent.funcam.R.styleable.ButtonView_bvHorizontalSpacing, 0);
            fixedWidthMode = ta.getBoolean(com.tencent.funcam.R.styleable.ButtonView_bvFixedWidthMode, false);

            // Indicator style 1 picks the set-4 new/hot icons; any other value, including the
            // default 2, picks set 3. Slot 2 always gets the point icon. Without attributes all
            // three slots stay 0.
            if(ta.getInt(com.tencent.funcam.R.styleable.ButtonView_bvIndicatorStyle, 2) == 1){
                indicatorResIds[0] = R.drawable.ic_indicator_4_new;
                indicatorResIds[1] = R.drawable.ic_indicator_4_hot;
            } else {
                indicatorResIds[0] = R.drawable.ic_indicator_3_new;
                indicatorResIds[1] = R.drawable.ic_indicator_3_hot;
            }
            indicatorResIds[2] = R.drawable.ic_indicator_4_point;

            // 布局icon素材加载与初始化
            if (labels != null && labels.length() > 0) {
                // The labels array decides how many models there are. Shorter ids, flags or images
                // arrays leave the later models with ButtonModel defaults: for example, 5 labels
                // and 3 images leave models 3 and 4 without an icon set here.
                this.models.clear();

                for (int j = 0; j < labels.length(); ++j) {
                    ButtonModel model = new ButtonModel();
                    if (ids != null && j < ids.length())
                        model.id = ids.getResourceId(j, 0);
                    if (flags != null && j < flags.length())
                        model.flagId = flags.getString(j);
                    model.title = (String) labels.getText(j);
                    if (images != null && j < images.length())
                        model.iconResId = images.getResourceId(j, 0);

                    this.models.add(model);
                }
            }

            // Each TypedArray obtained above is recycled once its values have been copied into the
            // models.
            if (ids != null)
                ids.recycle();

            if (flags != null)
                flags.recycle();

            if (images != null)
                images.recycle();

            if (labels != null)
                labels.recycle();

            ta.recycle();
        }

        // The adapter is attached only after the models are built, so its first count already
        // includes them.
        adapter = new ButtonAdapter(this.context);
        setAdapter(adapter);
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    public void setEffectListener(EffectListener listener) {
        this.effectListener = listener;
    }

    public void setHorizontalSpace(int space) {
        horizontalSpacing = space;
    }

    /**
     * The caller's list is kept by reference, not copied, so later changes to it show up on the
     * next refresh. The old list is cleared unless it is the one passed in.
     */
    public void updateModels(ArrayList<ButtonModel> models, boolean fixedWidth) {
        // Selection and recorded views refer to the old models, so both are dropped before the new
        // list goes in.
        clearSelection();
        buttonViews.clear();
        // Clearing when the caller passes the current list back would empty that same list, so the
        // clear is skipped in that case.
        if (this.models != models) {
            this.models.clear();
        }
        this.models = models;
        fixedWidthMode = fixedWidth;
        if (fixedWidthMode) {
            // Casts getLayoutParams to MarginLayoutParams, so fixed-width mode needs the row to
            // have margin-capable layout params when this is called.
            leftMargin = ((MarginLayoutParams) getLayoutParams()).leftMargin;
            rightMargin = ((MarginLayoutParams) getLayoutParams()).rightMargin;

            // Example: screen 1080, margins 20 and 20, 4 items, spacing 10 gives (1080 - 40 - 3 *
            // 10) / 4 = 252.5, truncated to 252. With 0 items the float division by zero yields
            // infinity, which the int cast turns into Integer.MAX_VALUE.
            int count = this.models.size();
            int gapCount = count > 0 ? count - 1 : 0;
            itemWidth = (int) ((AppStateUtil.getScreenWidth(context)
                    - leftMargin - rightMargin - gapCount * horizontalSpacing) * 1f / count);
        }
        refresh();
    }

    /**
     * Rebinds every item through the adapter; it is the way to show changes made to the shared
     * model list or to selectedId.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds models by position. Item view ids are set from the model ids, so selection, divider
     * checks and buttonViews all work in model ids rather than positions.
     */
    public class ButtonAdapter extends RecyclerView.Adapter<ButtonAdapter.ButtonHolder> {
        private Context context;

        public ButtonAdapter(Context context) {
            this.context = context;
        }

        /**
         * Inflates itemLayoutId with the parent given only for layout params. The id must come
         * from the attributes or setItemLayoutId before the first holder is created.
         */
        public ButtonHolder createHolder(ViewGroup parent, int viewType) {
            return new ButtonHolder(inflater.inflate(itemLayoutId, parent, false));
        }

        public void bindHolder(ButtonHolder holder, final int position) {
            // Positions outside the model list, and null model entries, leave the holder as it
            // was.
            if (models != null && position >= 0 && position < models.size()) {
                final ButtonModel model = models.get(position);
                if (model == null) return;
                // A model id of -1 is replaced by its position, and this writes into the shared
                // model itself.
                if (model.id == -1) {
                    model.id = position;
                }
                if (null == holder.itemView) return;
                holder.itemView.setId(model.id);
                holder.itemView.setTag(R.id.tag_flag_id, model.flagId);
                holder.itemView.setTag(model.tag);
                if (null != holder.itemImage) {
                    if (model.backgroundResId != 0)
                        holder.itemImage.setBackgroundResource(model.backgroundResId);
                    if (model.iconResId > 0)
                        holder.itemImage.setImageResource(model.iconResId);
                }

                // The state is looked up on every bind under String.valueOf(flagId), so a model
                // without a flag id is looked up as "null".
                model.state = ButtonStateManager.getInstance().getState(String.valueOf(model.flagId), null);
                setIndicatorState(holder.indicatorView, model.state);

                if(holder.badgeView != null && holder.badgeIcon != null) {
                    if (model.badgeVisible) {
                        holder.badgeView.setVisibility(View.VISIBLE);
                        holder.badgeIcon.setVisibility(View.VISIBLE);
                    }
                }

                if (null != holder.titleView) {
                    holder.titleView.setText(model.title);
                    if (menuType == R.array.menu_editor_id && model.id == R.id.editor_btn_auto) {
                    }
                }

                // Captured so the click closure compares against the id this bind gave the view.
                final int currentId = holder.itemView.getId();
                holder.itemView.setEnabled(enabled);

                // Divider items skip selection, sizing, spacing and click wiring. They take the
                // wrap-content width, get their icon top margin set, are recorded, and return
                // early.
                if (currentId == R.id.divider || currentId == R.id.divider2) {
                    RecyclerView.LayoutParams cfg = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
                    if (cfg == null) return;

                    if (menuType == R.array.menu_beauty_id) {
                        cfg.width = fixedItemWidth;

                        if (itemHeightPx > 0)
                            cfg.height = itemHeightPx;

                        if (holder.beautyMask != null)
                            holder.beautyMask.setVisibility(View.INVISIBLE);

                        if (holder.itemImage != null) {
                            // Beauty item layouts need a LinearLayout parent for the image, while
                            // editor and cosmetics layouts need a RelativeLayout; any other parent
                            // makes these casts throw.
                            LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) holder.itemImage.getLayoutParams();
                            if (clp != null) {
                                if (model.iconResId == R.drawable.divider) {
                                    // Only the divider drawable gets the converted 10f top margin.
                                    // Other icons are reset to 0 because recycled views may still
                                    // carry the offset.
                                    clp.topMargin = CollectionUtils.toPixels(AppContext.getContext(), 10f);
                                } else {
                                    clp.topMargin = 0;
                                }
                            }
                        }
                    } else if (menuType == R.array.menu_editor_id) {
                        cfg.width = fixedItemWidth;

                        if (holder.itemImage != null) {
                            RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) holder.itemImage.getLayoutParams();
                            if (clp != null) {
                                if (model.iconResId == R.drawable.divider) {
                                    clp.topMargin = CollectionUtils.toPixels(AppContext.getContext(), 10f);
                                } else {
                                    clp.topMargin = 0;
                                }
                            }
                        }
                    } else if (menuType == R.array.menu_cosmetics_id) {
                        cfg.width = fixedItemWidth;

                        if (holder.itemImage != null) {
                            RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) holder.itemImage.getLayoutParams();
                            if (clp != null) {
                                if (model.iconResId == R.drawable.divider) {
                                    clp.topMargin = CollectionUtils.toPixels(AppContext.getContext(), 10f);
                                } else {
                                    clp.topMargin = 0;
                                }
                            }
                        }
                    }

                    buttonViews.put(holder.itemView.getId(), holder.itemView);
                    registerLayoutListener();
                    return;
                }

                if (currentId == selectedId) {
                    holder.itemView.setSelected(true);
                } else {
                    holder.itemView.setSelected(false);
                }

                // Width rule order: the attribute width applies first, and fixed-width mode then
                // overrides it.
                LayoutParams cfg = (LayoutParams) holder.itemView.getLayoutParams();
                if (itemWidthPx > 0)
                    cfg.width = itemWidthPx;

                if (fixedWidthMode) {
                    // Covers fixed-width mode set from attributes without updateModels; margins
                    // are then 0. Example: screen 1080, 5 items, spacing 12 gives (1080 - 48) / 5
                    // = 206.4, so 206.
                    if (itemWidth <= 0) {
                        int count = models.size();
                        int availableWidth = AppStateUtil.getScreenWidth(context)
                                - leftMargin - rightMargin - (count - 1) * horizontalSpacing;
                        itemWidth = (int) (availableWidth * 1f / count);
                    }
                    cfg.width = itemWidth;
                }

                if (itemHeightPx > 0)
                    cfg.height = itemHeightPx;

                // The first item gets spacing on both sides and each later item only on its right,
                // so every gap is one spacing wide. Example with 3 items and 12: 12, item, 12,
                // item, 12, item, 12.
                if (horizontalSpacing > 0) {
                      if(position == 0){
                          cfg.leftMargin = horizontalSpacing;
                      } else {
                          cfg.leftMargin = 0;
                      }
                      cfg.rightMargin = horizontalSpacing;
                }

                // For the beauty menu, smooth and eye-lighter show the point indicator while their
                // "new" preference is still true (it defaults to true). Tooth and untiwrinkle only
                // make the indicator visible, keeping the image setIndicatorState chose. Any id
                // not listed hides it.
                if (menuType == R.array.menu_beauty_id) {
                    switch (model.id) {
                        case R.id.beauty_skin_color:
                            if (holder.beautyMask != null)
                                holder.beautyMask.setVisibility(View.INVISIBLE);
                            break;
                        case R.id.beauty_smooth:
                            if(PrefUtils.getPreferences().getBoolean("pref_key_beauty_smooth_new",true)) {
                                holder.indicatorView.setImageResource(R.drawable.ic_indicator_4_point);
                                holder.indicatorView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case R.id.beauty_eye_lighter:
                            if(PrefUtils.getPreferences().getBoolean("pref_key_beauty_eye_lighten_new",true)){
                                holder.indicatorView.setImageResource(R.drawable.ic_indicator_4_point);
                                holder.indicatorView.setVisibility(View.VISIBLE);
                            }
                            break;
                        case R.id.beauty_tooth:
                            if(PrefUtils.getPreferences().getBoolean("pref_key_beauty_tooth_new",true))
                            holder.indicatorView.setVisibility(View.VISIBLE);
                            break;
                        case R.id.beauty_untiwrinkle:
                            if(PrefUtils.getPreferences().getBoolean("pref_key_beauty_untiwrinkle_new",true))
                            holder.indicatorView.setVisibility(View.VISIBLE);
                            break;

                        case R.id.beauty_moulding_slimming:
                        case R.id.beauty_moulding_spring:
                        case R.id.beauty_filter:
                        case R.id.beauty_auto:
                            if (holder.beautyMask != null)
                                holder.beautyMask.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            if (holder.beautyMask != null)
                                holder.beautyMask.setVisibility(View.VISIBLE);
                            holder.indicatorView.setVisibility(View.GONE);
                            break;
                    }
                    if (holder.beautyMask != null) {
                        boolean isSkinColor = "FaceSkinColor".equals(model.flagId);
                        int defValue = isSkinColor ? 50 : 0;
                        int cv = defValue;
                        if (customValues != null && !customValues.isEmpty()) {
                            if (customValues.containsKey(model.id))
                                cv = customValues.get(model.id);
                        }
                        if (isSkinColor) {
                            holder.beautyMask.setVisibility(cv == defValue ? View.INVISIBLE : View.VISIBLE);
                        } else {
                            if (effectListener.isEffectEnabled() || model.id == R.id.beauty_whiten || model.id == R.id.beauty_smooth) {
                                holder.beautyMask.setVisibility(cv > defValue ? View.VISIBLE : View.INVISIBLE);
                            } else {
                                holder.beautyMask.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // Non-divider items reset the icon top margin to 0, since a recycled holder
                    // may have been a divider with the 10f offset.
                    if (holder.itemImage != null) {
                        LinearLayout.LayoutParams clp = (LinearLayout.LayoutParams) holder.itemImage.getLayoutParams();
                        clp.topMargin = 0;
                    }
                } else if (menuType == R.array.menu_editor_id) {
                    if (holder.itemImage != null) {
                        RelativeLayout.LayoutParams clp = (RelativeLayout.LayoutParams) holder.itemImage.getLayoutParams();
                        clp.topMargin = 0;
                    }
                } else if (menuType == R.array.menu_cosmetics_id) {
                    if (holder.itemImage != null) {
                        RelativeLayout.LayoutParams clp =
                                (RelativeLayout.LayoutParams) holder.itemImage.getLayoutParams();
                        clp.topMargin = 0;
                    }
                }

                holder.itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 防止重复点击，禁用时不响应
                        if (clicking || !isEnabled()) return;
                        clicking = true;
                        // Hiding the indicator and marking its flag id read means later binds get
                        // the cleared state from ButtonStateManager.
                        ImageView indicator = (ImageView) view.findViewById(R.id.indicator);
                        if(null != indicator){
                            indicator.setVisibility(View.GONE);
                            ButtonStateManager.getInstance().markRead((String) view.getTag(R.id.tag_flag_id));
                        }
                        if (null != listener) {
                            // The view is stamped again with this model's id and tags before the
                            // listener sees it.
                            view.setId(model.id);
                            view.setTag(R.id.tag_flag_id, model.flagId);
                            view.setTag(model.tag);
                            listener.onClick(model, view);
                            // onSelect decides whether the selection changes. If it does, clicking
                            // the selected item clears it, and clicking any other item selects
                            // that one: selectedId 7 clicking 7 gives -1, clicking 9 gives 9.
                            // Without a listener the selection never changes.
                            if (listener.onSelect(selectedId, model.id, model, view)) {
                                selectedId = selectedId == currentId ? -1 : currentId;
                            }
                        }

                        // Items with the cosmetic_pack id never trigger the scroll into view.
                        if (clickScrollEnabled && currentId != R.id.cosmetic_pack) {
                            ensureViewVisible(view);
                        }

                        // The whole list is rebound after each click so the selected state moves
                        // to the new item.
                        clicking = false;

                        // 列表单击后刷新界面展示效果
                        notifyDataSetChanged();
                    }
                });

                // Each bind records the view and adds one layout listener; that listener removes
                // itself on the first global layout after it.
                buttonViews.put(holder.itemView.getId(), holder.itemView);
                registerLayoutListener();
            }
        }

        // 1: 小红点, 2: 新, 3: 热门, 其他: 隐藏
        private void setIndicatorState(ImageView indicatorView,int state){
            if(indicatorView != null){
                switch (state){
                    case 1:
                        indicatorView.setVisibility(View.VISIBLE);
                        indicatorView.setImageResource(indicatorResIds[2]);
                        break;

                    case 2:
                        indicatorView.setVisibility(View.VISIBLE);
                        indicatorView.setImageResource(indicatorResIds[0]);
                        break;

                    case 3:
                        indicatorView.setVisibility(View.VISIBLE);
                        indicatorView.setImageResource(indicatorResIds[1]);
                        break;

                    default:
                        indicatorView.setVisibility(View.GONE);
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            return models == null ? 0 : models.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Returns the default type, so all items share one view type and one layout.
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(ButtonHolder holder, int position) {
            bindHolder(holder, position);
        }

        @Override
        public ButtonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public class ButtonHolder extends RecyclerView.ViewHolder {
            private ImageView itemImage;
            private ImageView beautyMask;
            private TextView titleView;
            private ImageView indicatorView;
            private ImageView badgeView;
            private ImageView badgeIcon;

            /**
             * Looks up the image, indicator and title views by id; any that the layout lacks stays
             * null.
             */
            public ButtonHolder(View itemView) {
                super(itemView);
                itemImage = (ImageView) itemView.findViewById(R.id.image);
                indicatorView = (ImageView) itemView.findViewById(R.id.indicator);
                titleView = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }

    public interface EffectListener {
        boolean isEffectEnabled();
    }

    /**
     * Every scroll updates the recorded visible range.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateVisibleRange();
    }

    @Override
    protected void onDetachedFromWindow() {
        //计算当前可见范围的首尾索引
        if (getChildCount() > 0) {
            updateVisibleRange();
            LinkedList<String> flagIds = new LinkedList<>();
            // Walks child indexes from edgeIndexes[0] to edgeIndexes[1]. String.valueOf turns a
            // missing flag tag into "null". The report is made before super runs.
            for (int i = edgeIndexes[0]; i <= edgeIndexes[1]; i++) {
                View child = getChildAt(i);
                String flagId = String.valueOf(child.getTag(R.id.tag_flag_id));
                flagIds.add(flagId);
            }
            ButtonStateManager.getInstance().reportVisible(flagIds);
        }
        super.onDetachedFromWindow();
    }

    /**
     * @Description 重写setEnable方法，保证按钮enable设置生效
     */
    @Override
    public void setEnabled(boolean enabled) {
        // The flag is stored so items bound later get it, and it is pushed to each child present
        // now. The click handler checks this view's isEnabled.
        super.setEnabled(enabled);
        this.enabled = enabled;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setEnabled(enabled);
        }
    }

    /**
     * An unknown id maps to index 0, so the first item is the one scrolled to and clicked.
     */
    public void setCurrentButton(final int id) {
        ButtonModel model = findModelById(id);
        final int position = indexOfModelId(id);
        this.scrollToPosition(position);
        // Waits 200 ms so the scrolled-to item has a holder. If it still has none, nothing
        // happens. Otherwise callOnClick runs the full click handler, listener calls included.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ButtonAdapter.ButtonHolder holder =
                        (ButtonAdapter.ButtonHolder) findViewHolderForAdapterPosition(position);
                if (holder != null) {
                    View itemView = holder.itemView;
                    // A click on the selected button would toggle it off, so that one is left.
                    if (itemView != null && itemView.getId() != selectedId) {
                        itemView.callOnClick();
                    }
                }
            }
        }, 200);
    }

    /**
     * Scrolls when the item's visible left edge lies within one item width of the screen's left,
     * or its right edge would pass the display width. Example with width 200 on a 1080 display:
     * left 150 scrolls, left 900 scrolls (1100 > 1080), left 500 does not.
     */
    private void ensureViewVisible(View v) {
        int width = v.getWidth();
        Rect visibleRect = new Rect();
        v.getGlobalVisibleRect(visibleRect);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Rect rect = null;
        if (visibleRect.left < width || visibleRect.left + width > display.getWidth()) {
            rect = new Rect(0, 0, --width, 1);
            // Requesting the rect (0, 0, width - 1, 1) asks the list to bring the item's full
            // width on screen, without an immediate jump.
            requestChildRectangleOnScreen(v, rect, false);
        }
    }

    /**
     * Each listener fires once and removes itself before recomputing the range.
     */
    private void registerLayoutListener() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                .OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeOnGlobalLayoutListener(RecyclerButtonView.this, this);
                updateVisibleRange();
            }
        });
    }

    /**
     * @Description 计算可见子视图的索引范围
     */
    private void updateVisibleRange() {
        int width = getWidth();
        int count = getChildCount();

        // Does nothing before layout or when there are no children, so the previous range is kept.
        if (width <= 0 || count <= 0) return;

        boolean inited = false;
        int offset = -getScrollX();
        // Since width equals getWidth(), this reduces to -getScrollX() < width of the last child.
        boolean reachEnd = (offset + getWidth() - width
                < getChildAt(count - 1).getWidth() ? true : false);

        if (reachEnd) edgeIndexes[1] = count - 1;

        // The first visible child can only lower the start index. The first non-visible child
        // after a visible run raises the end index to its own index and ends the loop. Example:
        // children 200 wide from 0 in a 1080 row: children 0 to 5 are visible, child 6 (1200 to
        // 1400) is not, so the end becomes 6.
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int right = child.getRight() + offset;
            int left = child.getLeft() + offset;
            // A child counts as visible if either of its edges lies in (0, width].
            boolean visible = ((right > 0 && right <= width) || (left > 0 && left <= width));
            if (visible) {
                if (!inited) {
                    if (edgeIndexes[0] > i) edgeIndexes[0] = i;
                    inited = true;
                }
            } else {
                if (!inited) continue;
                if (edgeIndexes[1] < i) edgeIndexes[1] = i;
                break;
            }
        }
    }

    public int getSelectedId() {
        return selectedId;
    }

    /**
     * Only the field changes; the views show the new selection after the next bind, for example
     * through refresh.
     */
    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    public void clearSelection() {
        selectedId = -1;
    }

    /**
     * The map returned is the live one, so its contents change with later binds and updateModels.
     */
    public HashMap<Integer, View> getButtons() {
        return buttonViews;
    }

    /**
     * The list returned is the one the adapter binds, and changes to it show up on the next
     * refresh.
     */
    public ArrayList<ButtonModel> getModels() {
        return models;
    }

    /**
     * Returns the first model whose id matches, or null when there is none or the list is empty.
     */
    public ButtonModel findModelById(int id) {
        if (models == null || models.isEmpty())
            return null;

        for (int i = 0; i < models.size(); i++) {
            ButtonModel model = models.get(i);
            if (model.id == id) return model;
        }

        return null;
    }

    /**
     * Returns 0 both for the first model and when the id is absent, so the two cases cannot be
     * told apart.
     */
    public int indexOfModelId(int id) {
        if (models == null || models.isEmpty())
            return 0;

        for (int i = 0; i < models.size(); i++) {
            if (models.get(i).id == id) return i;
        }

        return 0;
    }

    public void setItemLayoutId(int id) {
        itemLayoutId = id;
    }

    /**
     * The click handler calls onClick first and then onSelect; onSelect's return value decides
     * whether selectedId toggles.
     */
    public interface ButtonListener {
        void onClick(ButtonModel model, View view);

        boolean onSelect(int previousId, int currentId, ButtonModel model, View view);
    }
}
