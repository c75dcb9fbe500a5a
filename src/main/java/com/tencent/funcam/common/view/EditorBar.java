/*
 * Base for editor toolbars: a RelativeLayout with a cancel ImageView pinned left, a done ImageView
 * pinned right and an inflated center layout between them. Button images, backgrounds, side margin
 * and the center layout come from EditorBar styleable attributes, with the subclass's getLayoutId
 * as the center fallback. The bar listens to its own buttons, and onClick turns cancel and done
 * clicks into onCancelClicked and onDoneClicked. Subclasses call super.onClick and then handle
 * their own ids.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.huquw.R;

public abstract class EditorBar extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = EditorBar.class.getSimpleName();
    /**
     * When true, a cancel or done click makes both buttons unclickable before dispatch, and they
     * stay so until setButtonsClickable(true).
     */
    private boolean canDisable;
    private Context context;
    protected ImageView leftBtn;
    protected ImageView rightBtn;
    private boolean actionButtonVisible = true;
    protected ViewGroup container;

    public EditorBar(Context context) {
        this(context, null);
    }

    public EditorBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // In the layout editor nothing is built, so the buttons and container stay null; the null
        // checks in setHasActionButton and setButtonsClickable cover that case.
        if (isInEditMode()) {
            return;
        }
        this.context = context;

        // check if attrs exists
        int leftBtnBg = 0;
        int leftBtnSrc = 0;
        int rightBtnBg = 0;
        int rightBtnSrc = 0;
        int centerContainerId = 0;
        boolean betweenWrapContent = false;
        int defaultVMargin = getResources().getDimensionPixelSize(R.dimen.editor_bar_btn_v_margin);
        // Without attrs every value keeps these defaults, so sideMargin is 0; with attrs but no
        // ebSideMargin it becomes editor_bar_btn_h_margin instead.
        int sideMargin = 0;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.tencent.funcam.R.styleable.EditorBar, defStyleAttr, 0);
            leftBtnSrc = typedArray.getResourceId(com.tencent.funcam.R.styleable.EditorBar_ebLeftBtnSrc, 0);
            leftBtnBg = typedArray.getResourceId(com.tencent.funcam.R.styleable.EditorBar_ebLeftBtnBg, 0);
            rightBtnSrc = typedArray.getResourceId(com.tencent.funcam.R.styleable.EditorBar_ebRightBtnSrc, 0);
            rightBtnBg = typedArray.getResourceId(com.tencent.funcam.R.styleable.EditorBar_ebRightBtnBg, 0);
            centerContainerId = typedArray.getResourceId(com.tencent.funcam.R.styleable.EditorBar_ebCenterContainer, 0);
            betweenWrapContent = typedArray.getBoolean(com.tencent.funcam.R.styleable.EditorBar_ebBetweenWrapContent, false);
            sideMargin = typedArray.getDimensionPixelSize(com.tencent.funcam.R.styleable.EditorBar_ebSideMargin, getResources().getDimensionPixelSize(R.dimen.editor_bar_btn_h_margin));
            typedArray.recycle();
        }
        leftBtn = new ImageView(this.context);
        // These fixed ids let onClick tell the buttons apart and let the container anchor to them
        // with RIGHT_OF and LEFT_OF.
        leftBtn.setId(R.id.btn_cancel);
        leftBtn.setImageResource(leftBtnSrc);
        leftBtn.setBackgroundResource(leftBtnBg);
        leftBtn.setClickable(true);
        leftBtn.setOnClickListener(this);

        rightBtn = new ImageView(this.context);
        rightBtn.setId(R.id.btn_done);
        rightBtn.setImageResource(rightBtnSrc);
        rightBtn.setBackgroundResource(rightBtnBg);
        rightBtn.setClickable(true);
        rightBtn.setOnClickListener(this);

        int content = RelativeLayout.LayoutParams.WRAP_CONTENT;
        int fill = RelativeLayout.LayoutParams.MATCH_PARENT;

        LayoutParams lParams = new LayoutParams(content, content);
        lParams.leftMargin = sideMargin;
        lParams.topMargin = defaultVMargin;
        lParams.rightMargin = sideMargin;
        lParams.bottomMargin = defaultVMargin;
        lParams.addRule(ALIGN_PARENT_LEFT);
        lParams.addRule(CENTER_VERTICAL);
        addView(leftBtn, lParams);


        LayoutParams rParams = new LayoutParams(content, content);
        rParams.leftMargin = sideMargin;
        rParams.topMargin = defaultVMargin;
        rParams.rightMargin = sideMargin;
        rParams.bottomMargin = defaultVMargin;
        rParams.addRule(ALIGN_PARENT_RIGHT);
        rParams.addRule(CENTER_VERTICAL);
        addView(rightBtn, rParams);

        // getLayoutId runs inside this constructor, before a subclass's own constructor and field
        // initializers, so an override must not read subclass fields. Inflating with a null root
        // drops the layout's root layout params, which is why containerParams are set explicitly.
        container = (ViewGroup) LayoutInflater.from(context).inflate(centerContainerId == 0 ? getLayoutId() : centerContainerId, null);
        // With ebBetweenWrapContent true the container fills the whole span between the two
        // buttons; otherwise it wraps its content within that span.
        LayoutParams containerParams = new LayoutParams(betweenWrapContent ? fill : content, content);
        containerParams.addRule(RIGHT_OF, R.id.btn_cancel);
        containerParams.addRule(LEFT_OF, R.id.btn_done);
        containerParams.addRule(CENTER_VERTICAL);
        addView(container, containerParams);
    }

    public ImageView getLeftBtn() {
        return leftBtn;
    }

    public ImageView getRightBtn() {
        return rightBtn;
    }


    public void setHasActionButton(boolean actionVisible) {
        // Acts only when the value changes, and hidden buttons become GONE, so they take no space.
        if (this.actionButtonVisible != actionVisible) {
            this.actionButtonVisible = actionVisible;
            if (leftBtn != null) {
                leftBtn.setVisibility(actionVisible ? VISIBLE : GONE);
            }
            if (rightBtn != null) {
                rightBtn.setVisibility(actionVisible ? VISIBLE : GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                if (canDisable) {
                    setButtonsClickable(false);
                }
                onCancelClicked(v);
                break;
            case R.id.btn_done:
                if (canDisable) {
                    setButtonsClickable(false);
                }
                onDoneClicked(v);
                break;
        }
    }

    public void setCanDisableFlag(boolean canDisable) {
        this.canDisable = canDisable;
    }

    public void setButtonsClickable(boolean clickable) {
        // Only clickability changes here; the buttons' enabled state is left as is.
        if (leftBtn != null) {
            leftBtn.setClickable(clickable);
        }
        if (rightBtn != null) {
            rightBtn.setClickable(clickable);
        }
    }

    public abstract void onDoneClicked(View view);


    public abstract void onCancelClicked(View view);

    public abstract int getLayoutId();

    protected ViewGroup getContainer() {
        return container;
    }

    public interface BarListener {
        void onDone();

        void onCancel();
    }
}
