/*
 * Shows a countdown as an animated number, can beep over the last three seconds, and tells a
 * listener when the count reaches zero. Each tick shows the count and posts message 1 one second
 * later, and the handler calls tick again with one less. This chain runs until zero, or until
 * cancelCountDown removes the message. remainingCount is the shared state that isCountingDown
 * reads, and the text view found in onFinishInflate must exist before a count starts.
 */
package com.tencent.funcam.camerasdk.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.huquw.R;
import com.tencent.ttpic.util.SoundUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class CountDownView extends RelativeLayout {

    private static final String TAG = CountDownView.class.getSimpleName();

    public interface CountDownFinishedListener {
        void onCountDownFinished();
    }

    private TextView remainingSecondsView;
    private Animation exitAnimation;

    private int remainingCount = 0;

    private boolean soundEnabled;
    /**
     * Cleared on the first tick that has sound and never set again, so the pause before a beep
     * happens once per view.
     */
    private AtomicBoolean firstTickPending = new AtomicBoolean(true);

    private SoundUtils.Player beepOnceSound;
    private SoundUtils.Player beepTwiceSound;

    private CountDownFinishedListener finishedListener;

    /**
     * Created without a Looper, so it runs on the thread that built the view.
     */
    private class CountDownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                tick(remainingCount - 1);
            }
        }
    }

    private final Handler handler = new CountDownHandler();

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        exitAnimation = AnimationUtils.loadAnimation(context, R.anim.count_down_exit);
        beepOnceSound = SoundUtils.createPlayer(context, buildResourceUri(context, R.raw.beep_once), false);
        beepTwiceSound = SoundUtils.createPlayer(context, buildResourceUri(context, R.raw.beep_twice), false);
    }

    private String buildResourceUri(Context context, int resId) {
        return "android.resource://" + context.getPackageName() + "/" + resId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        remainingSecondsView = (TextView) findViewById(R.id.remaining_seconds);
    }

    public void setCountDownFinishedListener(CountDownFinishedListener listener) {
        finishedListener = listener;
    }

    /**
     * A count of zero or less changes nothing.
     */
    public void startCountDown(int seconds, boolean sound) {
        if (seconds > 0) {
            setVisibility(View.VISIBLE);
            soundEnabled = sound;
            tick(seconds);
        }
    }

    /**
     * Does nothing when idle; removing message 1 ends the chain, so the finished listener is not
     * called.
     */
    public void cancelCountDown() {
        if (remainingCount > 0) {
            remainingCount = 0;
            handler.removeMessages(1);
            setVisibility(View.INVISIBLE);
        }
    }

    public boolean isCountingDown() {
        return remainingCount > 0;
    }

    /**
     * With 3 and sound on, it shows 3 with a single beep, then 2 with a single beep, then 1 with
     * the double beep. At 0 it hides the view and calls the listener. Counts above 3 show with no
     * sound.
     */
    private void tick(int remainingSeconds) {
        remainingCount = remainingSeconds;
        if (remainingCount == 0) {
            setVisibility(View.INVISIBLE);
            finishedListener.onCountDownFinished();
        } else {
            String secondsText = String.format(getResources().getConfiguration().locale, "%d", remainingCount);
            remainingSecondsView.setText(secondsText);

            exitAnimation.reset();
            remainingSecondsView.clearAnimation();
            remainingSecondsView.startAnimation(exitAnimation);

            if (soundEnabled) {
                if (firstTickPending.get()) {
                    firstTickPending.set(false);
                    // Short pause before the first beep
                    try {
                        Thread.sleep(150);
                    } catch (InterruptedException e) {
                    }
                }
                if (remainingCount == 1) {
                    SoundUtils.play(beepTwiceSound, true);
                } else if (remainingCount <= 3) {
                    SoundUtils.play(beepOnceSound, true);
                }
            }

            handler.sendEmptyMessageDelayed(1, 1000);
        }
    }

}
