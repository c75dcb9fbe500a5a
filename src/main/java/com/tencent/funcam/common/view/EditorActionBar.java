/*
 * Editor bar whose center area holds a title plus undo, redo and help buttons; it is inflated from
 * editor_center_bar_container unless the ebCenterContainer attribute names another layout.
 * EditorBar handles cancel and done clicks and forwards them here to ActionListener.onCancel and
 * onDone. The center buttons go to onUndo, onRedo and onHelp, and title taps go to a separate
 * OnClickListener. Any center layout used must contain views with the ids title, btn_redo,
 * btn_undo and btn_help.
 */
package com.tencent.funcam.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.tencent.huquw.R;

public class EditorActionBar extends EditorBar {

    private TextView titleView;
    private View redoButton;
    private View undoButton;
    private View helpButton;
    private ActionListener listener;
    private OnClickListener titleClickListener;

    public EditorActionBar(Context context) {
        this(context, null);
    }

    public EditorActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // container already exists because the EditorBar constructor inflates it before this body
        // runs; each lookup is used at once, so a layout lacking one of these ids throws here.
        titleView = (TextView) container.findViewById(R.id.title);
        redoButton = container.findViewById(R.id.btn_redo);
        undoButton = container.findViewById(R.id.btn_undo);
        helpButton = container.findViewById(R.id.btn_help);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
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
        // super.onClick covers the cancel and done ids, and the switch below covers the center
        // views, so each click is handled by one of the two.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_redo:
                if (listener != null) {
                    listener.onRedo();
                }
                break;
            case R.id.btn_undo:
                if (listener != null) {
                    listener.onUndo();
                }
                break;
            case R.id.btn_help:
                if (listener != null) {
                    listener.onHelp();
                }
                break;
            case R.id.title:
                // The title tap goes to titleClickListener with titleView as its view, whether or
                // not an ActionListener is set.
                if (titleClickListener != null) {
                    titleClickListener.onClick(titleView);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.editor_center_bar_container;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitleColorRes(int resId) {
        titleView.setTextColor(getResources().getColor(resId));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setUndoButtonEnabled(boolean undoButtonEnabled) {
        undoButton.setEnabled(undoButtonEnabled);
    }

    public void setRedoButtonEnabled(boolean redoButtonEnabled) {
        redoButton.setEnabled(redoButtonEnabled);
    }

    public void setRightButtonEnabled(boolean enabled){
        // rightBtn is the done button that EditorBar builds.
        rightBtn.setEnabled(enabled);
    }

    public TextView getTitleView(){
        return titleView;
    }

    public void setOnTitleClick(OnClickListener titleClickListener){
        this.titleClickListener = titleClickListener;
    }

    /**
     * Implementers also receive onDone and onCancel through BarListener.
     */
    public interface ActionListener extends BarListener {
        void onUndo();

        void onRedo();

        void onHelp();
    }
}
