/*
 * init must supply the activity first, since the panel, the SDK calls and the toasts all use it.
 * show builds a dialog with the requested targets, and a tap hands the target type to the
 * listener, which decides whether the panel closes. Links and videos are stored by setLinkContent
 * or setVideoContent and sent by share; shareImage sends a file path at once. For QQ and Qzone, a
 * Bundle goes to the Tencent SDK; WeChat gets a WXMediaMessage, and an image first passes through
 * an asynchronous copy.
 */
package com.tencent.funcam.module.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.tencent.funcam.common.view.MessageToast;
import com.tencent.funcam.util.FileUtils;
import com.tencent.funcam.wxapi.WXEntryActivity;
import com.tencent.huquw.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.ttpic.storage.TempFileHolder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * The share panel (QQ, Qzone, Moments, WeChat) and the hand-over of a picture, a link or a video
 * to the QQ or WeChat SDK. Option ids name the target by their prefix ("QQ...", "Qzone...",
 * "Moment...", "Wechat..."); the type handed to the listener is that target.
 */
public class ShareHelper {
    /**
     * The dialog theme callers usually pass to show.
     */
    public static final int DEFAULT_STYLE = R.style.SharePanel;

    /**
     * The type codes passed to ShareListener and accepted by share and shareImage; any code other
     * than the QQ and Qzone ones is sent to WeChat.
     */
    public static final int TYPE_QQ = 17;
    public static final int TYPE_QZONE = 18;
    public static final int TYPE_MOMENTS = 19;
    public static final int TYPE_WECHAT = 20;

    /**
     * The app id given to Tencent.createInstance for each QQ or Qzone share.
     */
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /**
     * These three arrays are parallel: index i pairs a view, its id prefix and its type. show
     * iterates over OPTION_VIEWS.length, so all three must keep the same length and order.
     */
    private static final int[] OPTION_VIEWS = {R.id.share_qq, R.id.share_qzone, R.id.share_moments, R.id.share_wechat};
    private static final String[] OPTION_PREFIXES = {"QQ", "Qzone", "Moment", "Wechat"};
    private static final int[] OPTION_TYPES = {TYPE_QQ, TYPE_QZONE, TYPE_MOMENTS, TYPE_WECHAT};

    public interface ShareListener {
        /** Returns true when it has closed the panel itself. */
        boolean onShareOptionSelected(int type);
    }

    private Activity activity;
    private ShareListener shareListener;
    /**
     * The panel now shown, or null once dismissed.
     */
    private Dialog panel;

    private String title;
    private String desc;
    private String url;
    private String coverUrl;
    private String localVideoPath;

    /**
     * One listener for every QQ and Qzone share; it only toasts the result.
     */
    private final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            toast(R.string.share_qq_success);
        }

        @Override
        public void onError(UiError error) {
            toast(R.string.share_qq_fail);
        }

        @Override
        public void onCancel() {
            toast(R.string.share_qq_cancel);
        }
    };

    public void init(Activity activity) {
        this.activity = activity;
    }

    public void setShareListener(ShareListener listener) {
        shareListener = listener;
    }

    public void show(String[] optionIds, int style) {
        // Closing any earlier panel first means only one is ever open.
        dismiss();
        panel = new Dialog(activity, style);
        panel.setContentView(R.layout.share_panel);
        panel.getWindow().setGravity(Gravity.BOTTOM);
        for (int i = 0; i < OPTION_VIEWS.length; i++) {
            final int type = OPTION_TYPES[i];
            View option = panel.findViewById(OPTION_VIEWS[i]);
            // Each option starts hidden and shows if any id has its prefix: ids {"Wechat1"} show
            // only WeChat, and two matching ids show it once.
            option.setVisibility(View.GONE);
            for (String id : optionIds) {
                if (id.startsWith(OPTION_PREFIXES[i])) {
                    option.setVisibility(View.VISIBLE);
                }
            }
            option.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener, or one that returns false, the tap also closes the panel.
                    if (shareListener == null || !shareListener.onShareOptionSelected(type)) {
                        dismiss();
                    }
                }
            });
        }
        panel.show();
    }

    public boolean isShowing() {
        return panel != null && panel.isShowing();
    }

    public void dismiss() {
        if (panel != null) {
            panel.dismiss();
            panel = null;
        }
    }

    public void shareImage(final int type, String path) {
        // The QQ SDK is given the original local path; no copy is made.
        if (type == TYPE_QQ || type == TYPE_QZONE) {
            Bundle params = new Bundle();
            params.putInt(Tencent.KEY_TYPE, Tencent.TYPE_IMAGE);
            params.putString(Tencent.KEY_IMAGE_LOCAL_URL, path);
            shareToQQ(type, params);
        } else {
            // WeChat reads a copy in the cache; WXEntryActivity deletes it when WeChat answers.
            final File temp = new File(activity.getCacheDir(), "share_" + new File(path).getName());
            InputStream in;
            try {
                in = new FileInputStream(path);
            } catch (FileNotFoundException e) {
                // A missing source file ends the share with a toast and starts no copy.
                toast(R.string.share_wechat_unknown_err);
                return;
            }
            // Both callbacks move to the UI thread, whichever thread copyFile calls them on.
            FileUtils.copyFile(in, temp.getAbsolutePath(), new FileUtils.FileCopyListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only one temp path is held, so a second image share before WeChat
                            // answers replaces the first.
                            TempFileHolder.tempFilePath = temp.getAbsolutePath();
                            WXImageObject image = new WXImageObject();
                            image.imagePath = temp.getAbsolutePath();
                            sendToWeChat(type, new WXMediaMessage(image));
                        }
                    });
                }

                @Override
                public void onFail() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            toast(R.string.share_wechat_unknown_err);
                        }
                    });
                }
            });
        }
    }

    public void setVideoContent(String title, String desc, String videoUrl, String coverUrl, String localVideoPath) {
        // The argument order differs from setVideoContent: videoUrl becomes the link and coverUrl
        // the image. The local path is set afterwards because setLinkContent clears it.
        setLinkContent(title, coverUrl, videoUrl, desc);
        this.localVideoPath = localVideoPath;
    }

    public void setLinkContent(String title, String coverUrl, String url, String desc) {
        this.title = title;
        this.coverUrl = coverUrl;
        this.url = url;
        this.desc = desc;
        // Clearing it keeps a video set earlier from being shared with a new link.
        this.localVideoPath = null;
    }

    /** Shares the content set last: the local video to Qzone when there is one, else the link. */
    public void share(int type) {
        if (type == TYPE_QQ || type == TYPE_QZONE) {
            Bundle params = new Bundle();
            params.putString(Tencent.KEY_TITLE, title);
            params.putString(Tencent.KEY_SUMMARY, desc);
            // Only Qzone takes the local video; QQ, even with a video set, gets the link with its
            // cover image.
            if (type == TYPE_QZONE && localVideoPath != null) {
                params.putInt(Tencent.KEY_TYPE, Tencent.TYPE_VIDEO);
                params.putString(Tencent.KEY_VIDEO_PATH, localVideoPath);
            } else {
                params.putInt(Tencent.KEY_TYPE, Tencent.TYPE_DEFAULT);
                params.putString(Tencent.KEY_TARGET_URL, url);
                params.putString(Tencent.KEY_IMAGE_URL, coverUrl);
            }
            shareToQQ(type, params);
        } else {
            // WeChat always gets the web page link, even when a local video is set.
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = url;
            WXMediaMessage message = new WXMediaMessage(page);
            message.title = title;
            message.description = desc;
            sendToWeChat(type, message);
        }
    }

    private void shareToQQ(int type, Bundle params) {
        // A new SDK instance is created for each share from the app id and the activity.
        Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity);
        if (type == TYPE_QZONE) {
            tencent.shareToQzone(activity, params, qqListener);
        } else {
            tencent.shareToQQ(activity, params, qqListener);
        }
    }

    private void sendToWeChat(int type, WXMediaMessage message) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, WXEntryActivity.WX_APP_ID);
        // The app is registered again before each send.
        api.registerApp(WXEntryActivity.WX_APP_ID);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // Moments posts to the timeline; every other type goes to a chat.
        req.scene = type == TYPE_MOMENTS ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // sendReq returning false, e.g. when the request can't be handed over, shows the generic
        // WeChat error.
        if (!api.sendReq(req)) {
            toast(R.string.share_wechat_unknown_err);
        }
    }

    private void toast(int resId) {
        // The toast is short and centred on the screen.
        MessageToast.makeText(activity, resId, Toast.LENGTH_SHORT).setFlag(true).setGravity(Gravity.CENTER).show();
    }
}
