/*
 * Wires PicEditorFragment's views and click handlers to an inflated view tree, and removes that
 * wiring again. bind creates a PicEditorUnbinder. Its constructor looks up each view by id in
 * source, stores it in the fragment's fields, and attaches debounced click listeners that call
 * back into the fragment. unbind clears those fields and detaches the listeners, using the
 * unbinder's own references to the three clickable views.
 */
package com.tencent.funcam.module.editor;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.tencent.huquw.R;

@SuppressWarnings("ALL")
public class PicEditorFragment$$ViewBinder<T extends PicEditorFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new PicEditorUnbinder<>(target, finder, source);
    }

    /**
     * Holds the target and the clickable views from construction until unbind. After unbind,
     * target is null and any further unbind call returns at once.
     */
    protected static class PicEditorUnbinder<T extends PicEditorFragment> implements Unbinder {
        protected T target;

        private View closeBtnView;
        private View storeView;
        private View shareView;

        protected PicEditorUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.mPhoto = finder.findRequiredViewAsType(source, R.id.ivPhoto, "field 'mPhoto'", ImageView.class);
            target.mCloseBtn = finder.findRequiredView(source, R.id.btn_close, "field 'mCloseBtn' and method 'onCloseBtnClick'");
            closeBtnView = target.mCloseBtn;
            closeBtnView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onCloseBtnClick();
                }
            });
            // The store button is looked up as a plain View for its listener, then cast separately
            // for the ImageView field. The description strings name the field and the method, and
            // they appear in the failure raised when the layout lacks the id.
            View view = finder.findRequiredView(source, R.id.btn_store, "field 'mStore' and method 'savePicture'");
            target.mStore = finder.castView(view, R.id.btn_store, "field 'mStore'");
            storeView = view;
            storeView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.savePicture();
                }
            });
            target.mShare = finder.findRequiredView(source, R.id.btn_share, "field 'mShare' and method 'onShareClick'");
            shareView = target.mShare;
            shareView.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onShareClick();
                }
            });
            target.mSavingSucceedTip = finder.findRequiredView(source, R.id.saving_succeed_tip_view, "field 'mSavingSucceedTip'");
        }

        @Override
        public void unbind() {
            if (target == null) {
                return;
            }
            target.mPhoto = null;
            target.mCloseBtn = null;
            target.mStore = null;
            target.mShare = null;
            target.mSavingSucceedTip = null;
            // Listeners come off through the unbinder's own references, because the fragment's
            // fields were already nulled above.
            closeBtnView.setOnClickListener(null);
            closeBtnView = null;
            storeView.setOnClickListener(null);
            storeView = null;
            shareView.setOnClickListener(null);
            shareView = null;
            target = null;
        }
    }
}
