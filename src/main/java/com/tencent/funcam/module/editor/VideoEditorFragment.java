/*
 * Plays a recorded video in a loop and lets the user mute it, save it to the gallery, and share
 * it. Muted and unmuted temporary files come in through the arguments; the mute toggle picks which
 * one is saved, and both are deleted in onDestroy. Saving copies the chosen file into DCIM/Camera
 * and reports back through MessageHandler, which re-enables the buttons. Link sharing first
 * uploads the video on a background thread, then shares the returned video and cover URLs. Picking
 * a share option also starts a silent save if none has succeeded.
 */
package com.tencent.funcam.module.editor;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.base.ui.BaseFragment;
import com.tencent.funcam.common.view.MessageToast;
import com.tencent.funcam.common.view.RoundProgressBar;
import com.tencent.funcam.module.share.ShareHelper;
import com.tencent.funcam.util.AppContext;
import com.tencent.funcam.util.FileUtils;
import com.tencent.funcam.util.upload.VideoUploader;
import com.tencent.funcam.util.report.ReportEvent;
import com.tencent.funcam.util.report.ReportManager;
import com.tencent.huquw.R;
import com.tencent.mobileqq.webviewplugin.util.NetworkUtils;
import com.tencent.tauth.Tencent;
import com.tencent.ttpic.util.AudioUtil;
import com.yqritc.scalablevideoview.ScalableVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class VideoEditorFragment extends BaseFragment implements ShareHelper.ShareListener {

    @BindView(R.id.video_view)
    ScalableVideoView mVideoView;

    @BindView(R.id.btn_mute)
    View mMute;

    @BindView(R.id.btn_store)
    ImageView mStore;

    @BindView(R.id.btn_share)
    View mShare;

    @BindView(R.id.btn_close)
    View mCloseBtn;

    @BindView(R.id.bottom_bar)
    View mBottomBar;

    @BindView(R.id.video_uploading_progress_layout)
    View mVideoUploadingProgressLayout;

    @BindView(R.id.progress_cancel)
    View mProgressCancel;

    @BindView(R.id.upload_progress)
    RoundProgressBar mProgressBar;

    @BindView(R.id.saving_video_tip_layout)
    View mSavingVideoProgressLayout;

    @BindView(R.id.saving_video_loading_icon)
    ImageView mSavingVideoProgressImageView;

    @BindView(R.id.saving_succeed_tip_view)
    View mSavingSucceedTipView;

    private ShareHelper shareHelper;
    // 没有禁音的视频
    private String unmutedVideoPath;
    // 禁音过的视频
    private String mutedVideoPath;

    /**
     * Holds the source file while a copy runs, and the gallery copy once it succeeds; getVideoPath
     * prefers it over the temporary files.
     */
    private String savedVideoPath;
    // 保存视频时是否禁音
    private boolean muted = false;

    private String materialId;
    private String filterFlagId;

    /**
     * File handed to the running upload; cancelUpload cancels by this path.
     */
    private String uploadVideoPath;
    private String shareVideoUrl;
    private String shareCoverUrl;

    /**
     * Once an upload succeeds, later link shares reuse shareVideoUrl and shareCoverUrl without
     * uploading again.
     */
    private boolean uploadSucceeded = false;
    private boolean saving = false;
    /**
     * Set by onShareOptionSelected for the Qzone type, which shares the local file plus any cached
     * URLs instead of uploading.
     */
    private boolean qzoneShare = false;
    /**
     * Written by cancelUpload and read and cleared inside the upload callback started from a
     * worker thread, hence volatile for visibility across threads.
     */
    private volatile boolean uploadCancelled;

    private Animation loadingAnimation;

    /**
     * Becomes true after a successful copy; it stops further saves, and MessageHandler keeps the
     * store button disabled.
     */
    private boolean saved = false;

    /**
     * Receives copy results and the tip-hide message while holding this fragment only weakly.
     */
    private final MessageHandler handler = new MessageHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required here; the two video paths are the temporary files deleted in
        // onDestroy.
        mutedVideoPath = getArguments().getString("video_path_mute");
        unmutedVideoPath = getArguments().getString("video_path_unmute");
        materialId = getArguments().getString("video_material_id");
        filterFlagId = getArguments().getString("video_filter_flag_id");
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mVideoUploadingProgressLayout.setVisibility(View.INVISIBLE);
        mSavingVideoProgressLayout.setVisibility(View.GONE);
        mSavingSucceedTipView.setAlpha(0);
        // The preview always plays the unmuted file. Muting changes AudioUtil's state and which
        // file gets saved, not the data source; if preparing fails, the stack trace is printed and
        // the view stays empty.
        if (!TextUtils.isEmpty(unmutedVideoPath)) {
            try {
                mVideoView.setDataSource(unmutedVideoPath);
                mVideoView.prepare();
                mVideoView.setLooping(true);
                // A playback error backs out of the editor.
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        onBackPressed();
                        return false;
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        shareHelper = new ShareHelper();
        shareHelper.init(getActivity());
        shareHelper.setShareListener(this);
    }

    @OnClick(R.id.btn_store)
    public void storeVideo() {
        saveVideo(true);
    }

    /**
     * 保存视频
     * @param showSavingSucceedTip  是否显示"已保存到相册"的提示
     */
    public void saveVideo(final boolean showSavingSucceedTip) {
        if (!saved) {
            final String destPath;
            // The copy goes to DCIM/Camera on external storage, created if absent, and keeps the
            // source file name; a source named clip.mp4 becomes DCIM/Camera/clip.mp4.
            File videoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera");
            if (!videoDir.exists()) {
                videoDir.mkdir();
            }
            savedVideoPath = muted ? mutedVideoPath : unmutedVideoPath;
            destPath = videoDir.getAbsolutePath() + File.separator + new File(savedVideoPath).getName();
            FileInputStream inStream = null;
            // If the source cannot be opened, the save ends here without a message, before any
            // button is disabled.
            try {
                inStream = new FileInputStream(new File(savedVideoPath));
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Close, share and store stay disabled, and saving makes onBackPressed swallow
            // presses, until MessageHandler processes the result.
            mCloseBtn.setEnabled(false);
            mShare.setEnabled(false);
            mStore.setEnabled(false);
            saving = true;

            FileUtils.copyFile(inStream, destPath, new FileUtils.FileCopyListener() {
                @Override
                public void onStart() {
                    // The progress layout and spinner appear only for a visible save; the silent
                    // save started by sharing shows neither.
                    if (showSavingSucceedTip) {
                        mSavingVideoProgressLayout.setVisibility(View.VISIBLE);
                        showSavingAnimation();
                    }
                }

                @Override
                public void onSuccess() {
                    // The success and failure callbacks only update fields and post to the
                    // handler, which does the view work.
                    savedVideoPath = destPath;
                    saving = false;
                    saved = true;
                    handler.sendMessage(handler.obtainMessage(MessageHandler.VIDEO_SAVE_FINISHED, showSavingSucceedTip));
                }

                @Override
                public void onFail() {
                    saving = false;
                    handler.sendMessage(handler.obtainMessage(MessageHandler.VIDEO_SAVE_FAILED, showSavingSucceedTip));
                }
            });
        }
    }

    /**
     * Restarts the spinner animation, cancelling any previous one first.
     */
    private void showSavingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_video_saving);
        mSavingVideoProgressImageView.startAnimation(loadingAnimation);
    }

    private void cancelSavingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
            loadingAnimation = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback follows the fragment: it starts on resume, pauses on pause, and is released
        // with the view.
        mVideoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mVideoView.pause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops queued save results and the tip-hide message so none reach a fragment whose view
        // is gone.
        handler.removeCallbacksAndMessages(null);
        if (mVideoView != null) {
            mVideoView.release();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Restores sound and deletes both temporary files.
        AudioUtil.setMute(getActivity(), false);
        FileUtils.deleteFile(mutedVideoPath);
        FileUtils.deleteFile(unmutedVideoPath);
    }

    @Override
    public boolean onBackPressed() {
        // While a save runs, the press is swallowed by returning true, so the editor cannot be
        // left mid-copy. An open share panel is dismissed first.
        boolean backPressHandled = true;
        if (shareHelper != null && shareHelper.isShowing()) {
            shareHelper.dismiss();
        } else if (!saving) {
            backPressHandled = super.onBackPressed();
        }
        return backPressHandled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for these two request codes are passed on with their data.
        if ((requestCode == Tencent.REQUEST_QQ_SHARE
                || requestCode == Tencent.REQUEST_QZONE_SHARE)
                && resultCode == Activity.RESULT_OK) {
            Tencent.handleResultData(data, null);
        }
    }

    @OnClick(R.id.btn_close)
    public void onCloseBtnClick() {
        onBackPressed();
    }

    @OnClick(R.id.btn_mute)
    public void toggleMute() {
        // Each tap flips the icon, the flag used by saveVideo and getVideoPath, and the mute state
        // passed to AudioUtil. Only muting is reported.
        if (!muted) {
            ((ImageView) mMute).setImageResource(R.drawable.voice_close);
            muted = true;
            ReportEvent event = ReportEvent.create(46, 25);
            ReportManager.getInstance().report(event);
        } else {
            ((ImageView) mMute).setImageResource(R.drawable.voice_open);
            muted = false;
        }
        AudioUtil.setMute(getActivity(), muted);
    }

    @OnClick(R.id.progress_cancel)
    public void cancelUpload() {
        // Cancels by path, the same file uploadVideo passed, even if the gallery copy has since
        // changed getVideoPath. The flag, set first, lets the completion that the cancel brings on
        // skip the share.
        uploadCancelled = true;
        VideoUploader.cancel(uploadVideoPath);
        mVideoUploadingProgressLayout.setVisibility(View.INVISIBLE);
    }

    @OnClick(R.id.btn_share)
    public void onShareClick() {
        shareHelper.show(new String[]{
                        "QQLinkURL",
                        "QzoneLink",
                        "MomentLink",
                        "Wechat"
                },
                ShareHelper.DEFAULT_STYLE);
    }

    private String getShareTitle() {
        return getResources().getString(R.string.share_video_title);
    }

    private String getShareDesc() {
        return getResources().getString(R.string.share_video_desc);
    }

    private String getVideoPath() {
        // Before any save with muted true, this returns mutedVideoPath. While a copy runs it
        // returns the source path, and after a successful copy it returns the DCIM copy.
        return savedVideoPath == null ? (muted ? mutedVideoPath : unmutedVideoPath) : savedVideoPath;
    }

    public void shareVideo(final int type) {
        ReportEvent event = ReportEvent.create(46, 28);
        ReportManager.getInstance().report(event);

        // A Qzone share sends the local file with whatever URLs an earlier upload left, which are
        // null if none. A first link share needs the network and starts an upload that shares once
        // done. Later link shares reuse the uploaded URLs.
        if (qzoneShare) {
            mVideoUploadingProgressLayout.setVisibility(View.INVISIBLE);
            shareHelper.setVideoContent(getShareTitle(), null, shareVideoUrl, shareCoverUrl, getVideoPath());
            shareHelper.share(type);
        } else if (!uploadSucceeded) {
            if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
                MessageToast.makeText(getContext(), R.string.network_error, Toast.LENGTH_LONG).show();
            } else {
                mVideoUploadingProgressLayout.setVisibility(View.VISIBLE);
                uploadVideo(type);
            }
        } else {
            mVideoUploadingProgressLayout.setVisibility(View.INVISIBLE);
            shareHelper.setLinkContent(getShareTitle(), shareCoverUrl, shareVideoUrl, getShareDesc());
            shareHelper.share(type);
        }
    }

    public String makeCoverImage() {
        // A 300 by 400 mini thumbnail is written as JPEG at quality 100 beside the video, with
        // .mp4 replaced by .jpg, so clip.mp4 gives clip.jpg. On any failure the partial file is
        // deleted and null is returned.
        Bitmap preview = FileUtils.getVideoThumbnail(getVideoPath(), 300, 400, MediaStore.Video.Thumbnails.MINI_KIND);
        String imagePath = getVideoPath().replace(".mp4", ".jpg");
        try (FileOutputStream outputStream = new FileOutputStream(new File(imagePath))) {
            preview.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (Exception e) {
            e.printStackTrace();
            FileUtils.deleteFile(imagePath);
            imagePath = null;
        }
        return imagePath;
    }

    private void uploadVideo(final int type) {
        // The path is captured on the calling thread before the worker thread starts.
        uploadVideoPath = getVideoPath();
        (new Thread(new Runnable() {
            @Override
            public void run() {
                // upload is called on the new thread. Any view work in its callbacks is sent to
                // the UI thread with runOnUiThread.
                VideoUploader.upload(uploadVideoPath, new VideoUploader.UploadProgressListener() {
                @Override
                public void onProgress(final int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setProgress(progress);
                        }
                    });
                }

                @Override
                public void onComplete(VideoUploader.UploadResult result) {
                    // On success, the cover is made and uploaded here with the result's token
                    // before sharing. A cancel that arrived meanwhile stops at the flag check,
                    // after uploadSucceeded and the URLs are already kept for a later share.
                    if (result.success) {
                        uploadSucceeded = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVideoUploadingProgressLayout.setVisibility(View.INVISIBLE);
                            }
                        });

                        shareVideoUrl = result.videoUrl;
                        String coverImagePath = makeCoverImage();
                        shareCoverUrl = VideoUploader.uploadImage(coverImagePath, result.uploadToken);
                        FileUtils.deleteFile(coverImagePath);
                        if (uploadCancelled) {
                            uploadCancelled = false;
                            return;
                        }
                        shareHelper.setLinkContent(getShareTitle(), shareCoverUrl, shareVideoUrl, getShareDesc());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                shareHelper.share(type);
                            }
                        });
                    } else if (uploadCancelled) {
                        // A cancelled upload ends here; clearing the flag lets the next share
                        // proceed.
                        uploadCancelled = false;
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mVideoUploadingProgressLayout.setVisibility(View.INVISIBLE);
                                MessageToast.makeText(getContext(), R.string.video_upload_failed, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                }, true);
            }
        })).start();
    }

    /**
     * Sharing starts before the silent save, so uploadVideo captures the temporary path; the save
     * then copies that same file to the gallery. Returns whether the share panel was open and got
     * dismissed.
     */
    @Override
    public boolean onShareOptionSelected(int type) {
        boolean backPressHandled;
        if (type == ShareHelper.TYPE_QZONE) {
            qzoneShare = true;
        } else {
            qzoneShare = false;
        }
        shareVideo(type);
        if (!saved) {
            saveVideo(false);
        }
        if (shareHelper != null && shareHelper.isShowing()) {
            shareHelper.dismiss();
            backPressHandled = true;
        } else {
            backPressHandled = false;
        }
        return backPressHandled;
    }

    /**
     * Handles save results and the tip fade-out on this handler's thread. It holds the fragment
     * only weakly, so queued messages do not keep the fragment alive.
     */
    private static class MessageHandler extends Handler {

        private WeakReference<VideoEditorFragment> fragmentRef;

        static final int VIDEO_SAVE_FINISHED = 110;
        static final int VIDEO_SAVE_FAILED = 130;
        static final int HIDE_TIP_VIEW = 140;

        MessageHandler(VideoEditorFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (fragmentRef == null || fragmentRef.get() == null) {
                return;
            }
            VideoEditorFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            // Messages are dropped once the fragment has left its activity, or the host activity is
            // finishing or destroyed.
            if (fragment.getActivity() == null
                    || fragment.getActivity().isFinishing() || fragment.getActivity().isDestroyed()) {
                return;
            }

            switch (msg.what) {
                // After a save, store stays disabled. msg.obj carries showSavingSucceedTip; only
                // when it is true is the spinner replaced by the tip, which is hidden again 1000
                // ms later. The media scan uses getVideoPath, which now returns the gallery copy.
                case VIDEO_SAVE_FINISHED:
                    fragment.mCloseBtn.setEnabled(true);
                    fragment.mShare.setEnabled(true);
                    fragment.mStore.setEnabled(false);
                    fragment.saving = false;
                    if ((Boolean) msg.obj) {
                        fragment.cancelSavingAnimation();
                        fragment.mSavingVideoProgressLayout.setVisibility(View.GONE);
                        fragment.mSavingSucceedTipView.setAlpha(1);
                        sendEmptyMessageDelayed(HIDE_TIP_VIEW, 1000);
                    }
                    FileUtils.scanMediaFile(AppContext.getContext(), fragment.getVideoPath());
                    break;
                // A failed save re-enables store so the user can retry. savedVideoPath keeps the
                // source path, so getVideoPath is unchanged.
                case VIDEO_SAVE_FAILED:
                    fragment.mCloseBtn.setEnabled(true);
                    fragment.mShare.setEnabled(true);
                    fragment.mStore.setEnabled(true);
                    fragment.saving = false;
                    if ((Boolean) msg.obj) {
                        fragment.cancelSavingAnimation();
                        fragment.mSavingVideoProgressLayout.setVisibility(View.GONE);
                    }
                    break;
                case HIDE_TIP_VIEW:
                    // Fades the success tip from opaque back to transparent.
                    ObjectAnimator
                            .ofFloat(fragment.mSavingSucceedTipView, View.ALPHA, new float[] {1, 0})
                            .start();
                    break;
            }
        }
    }
}
