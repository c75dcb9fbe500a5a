/*
 * Connects VideoEditorFragment's fields and click handlers to its layout, and undoes that on
 * unbind. bind hands off to VideoEditorUnbinder, whose constructor looks up each view by id in
 * source and assigns it to the fragment. For the five clickable views it installs debounced
 * listeners that call the fragment's close, store, share, mute and cancel-upload methods. unbind
 * nulls every field it set, detaches those five listeners through its own references, and then
 * forgets the target.
 */
package com.tencent.funcam.module.editor;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.tencent.funcam.common.view.RoundProgressBar;
import com.tencent.huquw.R;
import com.yqritc.scalablevideoview.ScalableVideoView;

@SuppressWarnings("ALL")
public class VideoEditorFragment$$ViewBinder<T extends VideoEditorFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        return new VideoEditorUnbinder<>(target, finder, source);
    }

    /**
     * Lives from bind until unbind. Once target is null, unbind returns immediately, so a second
     * call does nothing.
     */
    protected static class VideoEditorUnbinder<T extends VideoEditorFragment> implements Unbinder {
        protected T target;

        /**
         * Own references to the clickable views, kept so their listeners can still be removed
         * after the fragment's fields are nulled.
         */
        private View closeBtn;
        private View store;
        private View share;
        private View mute;
        private View progCancel;

        protected VideoEditorUnbinder(final T target, Finder finder, Object source) {
            this.target = target;

            target.mCloseBtn = finder.findRequiredView(source, R.id.btn_close, "field 'mCloseBtn' and method 'onCloseBtnClick'");
            closeBtn = target.mCloseBtn;
            closeBtn.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onCloseBtnClick();
                }
            });
            // Looked up as a View for the listener, then cast for the ImageView field. Each
            // description string names the field and method, for the failure raised when the id is
            // missing from the layout.
            View view = finder.findRequiredView(source, R.id.btn_store, "field 'mStore' and method 'storeVideo'");
            target.mStore = finder.castView(view, R.id.btn_store, "field 'mStore'");
            store = view;
            store.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.storeVideo();
                }
            });
            target.mShare = finder.findRequiredView(source, R.id.btn_share, "field 'mShare' and method 'onShareClick'");
            share = target.mShare;
            share.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.onShareClick();
                }
            });
            target.mMute = finder.findRequiredView(source, R.id.btn_mute, "field 'mMute' and method 'toggleMute'");
            mute = target.mMute;
            mute.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.toggleMute();
                }
            });
            // Views whose fields are typed ScalableVideoView, RoundProgressBar or ImageView are
            // fetched with findRequiredViewAsType, which checks the view against that class.
            target.mVideoView = finder.findRequiredViewAsType(source, R.id.video_view, "field 'mVideoView'", ScalableVideoView.class);
            target.mBottomBar = finder.findRequiredView(source, R.id.bottom_bar, "field 'mBottomBar'");
            target.mVideoUploadingProgressLayout = finder.findRequiredView(source, R.id.video_uploading_progress_layout, "field 'mVideoUploadingProgressLayout'");
            // Of the lookups in this second group, only the progress-cancel view also gets a
            // listener.
            target.mProgressCancel = finder.findRequiredView(source, R.id.progress_cancel, "field 'mProgressCancel' and method 'cancelUpload'");
            progCancel = target.mProgressCancel;
            progCancel.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    target.cancelUpload();
                }
            });
            target.mProgressBar = finder.findRequiredViewAsType(source, R.id.upload_progress, "field 'mProgressBar'", RoundProgressBar.class);
            target.mSavingVideoProgressLayout = finder.findRequiredView(source, R.id.saving_video_tip_layout, "field 'mSavingVideoProgressLayout'");
            target.mSavingVideoProgressImageView = finder.findRequiredViewAsType(source, R.id.saving_video_loading_icon, "field 'mSavingVideoProgressImageView'", ImageView.class);
            target.mSavingSucceedTipView = finder.findRequiredView(source, R.id.saving_succeed_tip_view, "field 'mSavingSucceedTipView'");
        }

        @Override
        public void unbind() {
            if (target == null) {
                return;
            }
            target.mCloseBtn = null;
            target.mStore = null;
            target.mShare = null;
            target.mMute = null;
            target.mVideoView = null;
            target.mBottomBar = null;
            target.mVideoUploadingProgressLayout = null;
            target.mProgressCancel = null;
            target.mProgressBar = null;
            target.mSavingVideoProgressLayout = null;
            target.mSavingVideoProgressImageView = null;
            target.mSavingSucceedTipView = null;
            // Listeners are removed only after every field is cleared, through the unbinder's own
            // references.
            closeBtn.setOnClickListener(null);
            closeBtn = null;
            store.setOnClickListener(null);
            store = null;
            share.setOnClickListener(null);
            share = null;
            mute.setOnClickListener(null);
            mute = null;
            progCancel.setOnClickListener(null);
            progCancel = null;
            target = null;
        }
    }
}
