/*
 * Shows a captured picture, lets the user save and share it, and tracks where the saved file ends
 * up. The picture arrives through the static sharedBitmap, or, after a restore, as a saved file
 * path. A save is requested by local broadcast, and its result returns as a FastPicSavedEvent on
 * the UI bus, which this fragment joins in onAttach and leaves in onDetach. ShareHelper reports
 * the chosen share through onShareOptionSelected. A choice made before any file exists first
 * requests a save, and the event then replays it.
 */
package com.tencent.funcam.module.editor;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.base.ui.BaseFragment;
import com.tencent.base.ui.UiEventBus;
import com.tencent.funcam.module.share.ShareHelper;
import com.tencent.funcam.util.event.FastPicSavedEvent;
import com.tencent.funcam.util.BitmapUtils;
import com.tencent.huquw.R;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PicEditorFragment extends BaseFragment implements ShareHelper.ShareListener {
    private static final String TAG = PicEditorFragment.class.getSimpleName();

    /**
     * Static hand-off of the picture to show, read in onViewCreated and recycled in onDestroy. If
     * it is not valid and no saved path exists, the view backs out as soon as it is created.
     */
    public static Bitmap sharedBitmap;

    @BindView(R.id.btn_store)
    ImageView mStore;

    @BindView(R.id.btn_close)
    View mCloseBtn;

    @BindView(R.id.ivPhoto)
    ImageView mPhoto;

    @BindView(R.id.btn_share)
    View mShare;

    @BindView(R.id.saving_succeed_tip_view)
    View mSavingSucceedTip;

    private ShareHelper shareHelper;

    /**
     * Set when a share option is picked before the picture has a file. The next FastPicSavedEvent
     * then replays the share using pendingShareType.
     */
    private boolean savePending;
    private int pendingShareType;

    /**
     * Path of the saved picture file. It is set from FastPicSavedEvent and carried across
     * recreation by onSaveInstanceState; while it is empty, a share must first trigger a save.
     */
    private String savedPath;

    /**
     * Main-looper handler used only to delay hiding the saving tip, so the fade-out runs on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fades the saving tip from opaque to transparent. It is posted 1000 ms after the fade-in ends
     * and removed in onDestroyView.
     */
    private Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            ObjectAnimator
                    .ofFloat(mSavingSucceedTip, View.ALPHA, new float[] {1, 0})
                    .start();
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        UiEventBus.getInstance().register(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareHelper = new ShareHelper();
        shareHelper.init(getActivity());
        shareHelper.setShareListener(this);
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pic_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // On a fresh start the picture may come from sharedBitmap or savedPath. On a restore only
        // the saved path counts, and the store button stays disabled because a non-empty path
        // means the picture is already saved.
        if (savedInstanceState == null) {
            if (!BitmapUtils.isValid(sharedBitmap) && TextUtils.isEmpty(savedPath)) {
                onBackPressed();
                return;
            }
        } else {
            savedPath = savedInstanceState.getString("bitmap_saved_path");
            if (TextUtils.isEmpty(savedPath)) {
                onBackPressed();
                return;
            }
            mStore.setEnabled(false);
        }

        // The tip starts invisible and fades in only after a successful save.
        mSavingSucceedTip.setAlpha(0);

        // The in-memory bitmap is preferred and the saved file is the fallback; with neither, the
        // fragment backs out.
        if (BitmapUtils.isValid(sharedBitmap)) {
            mPhoto.setImageBitmap(sharedBitmap);
        } else if (!TextUtils.isEmpty(savedPath)) {
            mPhoto.setImageURI(Uri.parse(savedPath));
        } else {
            onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        // Removes a pending fade-out so it cannot run after the view is torn down.
        handler.removeCallbacks(hideTipTask);
        super.onDestroyView();
    }

    @OnClick
    void savePicture() {
        // The save itself happens outside this fragment. The button is disabled so repeated taps
        // send no further requests.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ACTION_SAVE_PICTURE"));
        mStore.setEnabled(false);
    }

    @OnClick
    public void onShareClick() {
        shareHelper.show(new String[]{
                "QQImage",
                "QzoneImage",
                "MomentImage",
                "WechatImage"
        }, ShareHelper.DEFAULT_STYLE);
    }

    @OnClick
    public void onCloseBtnClick() {
        onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared picture's memory once this fragment is gone.
        BitmapUtils.recycle(sharedBitmap);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the path survives recreation, not the bitmap, which is why the restore branch of
        // onViewCreated needs a non-empty path.
        outState.putString("bitmap_saved_path", savedPath);
    }

    @Override
    public boolean onBackPressed() {
        boolean backHandled;
        // An open share panel takes the back press first. Only when no panel is open does the
        // press go to BaseFragment.
        if (shareHelper != null && shareHelper.isShowing()) {
            shareHelper.dismiss();
            backHandled = true;
        } else {
            backHandled = super.onBackPressed();
        }
        return backHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ's answer to a share goes to the share's listener, as the video editor hands it on.
        if ((requestCode == Tencent.REQUEST_QQ_SHARE || requestCode == Tencent.REQUEST_QZONE_SHARE)
                && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        UiEventBus.getInstance().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFastPicSavedEvent(FastPicSavedEvent event) {
        // Clears sticky events on the UI bus once the save result has been taken in.
        UiEventBus.getInstance().removeAllStickyEvents();
        savedPath = event.path;
        // A share waiting on this save is replayed with the new path, which now takes the direct
        // sharing branch. Otherwise the success tip fades in, and its fade-out is posted 1000 ms
        // after the fade-in ends.
        if (savePending) {
            onShareOptionSelected(pendingShareType);
            savePending = false;
        } else {
            ObjectAnimator animator = ObjectAnimator
                    .ofFloat(mSavingSucceedTip, View.ALPHA, new float[] {0, 1});
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    handler.postDelayed(hideTipTask, 1000);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * Shares the saved file directly when one exists. Otherwise it broadcasts a save request with
     * its boolean extra set to true, disables the store button, and keeps the type so
     * onFastPicSavedEvent can finish the share. Returns whether the share panel was open and got
     * dismissed.
     */
    @Override
    public boolean onShareOptionSelected(int type) {
        boolean backHandled;
        if (!TextUtils.isEmpty(savedPath)) {
            shareHelper.shareImage(type, savedPath);
        } else {
            LocalBroadcastManager
                    .getInstance(getActivity())
                    .sendBroadcast(new Intent("ACTION_SAVE_PICTURE").putExtra("ACTION_SAVE_PICTURE", true));
            mStore.setEnabled(false);
            savePending = true;
            pendingShareType = type;
        }

        if (shareHelper.isShowing()) {
            shareHelper.dismiss();
            backHandled = true;
        } else {
            backHandled = false;
        }
        return backHandled;
    }
}
