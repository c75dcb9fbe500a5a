/*
 * The overrides that dispatch run the AppCompatActivity step first and then call the matching
 * dispatch...Inner method on the application, so its observers see an event only after the
 * framework has handled it. Each dispatch casts getApplication(), so the app's Application class
 * must be a BaseApplication or these callbacks throw ClassCastException. Most overrides also log
 * through BaseLog first.
 */
package com.tencent.base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Forwards this activity's lifecycle events to {@link BaseApplication}.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate comes first so the activity's window and any restored fragments exist
        // before application listeners are told it was created.
        super.onCreate(savedInstanceState);
        ((BaseApplication)getApplication()).dispatchActivityCreatedInner(this, savedInstanceState);
    }

    @Override
    protected void onStart() {

        BaseLog.log("BaseActivity", "onStart:"+this);
        super.onStart();
        ((BaseApplication)getApplication()).dispatchActivityStartedInner(this);
    }

    @Override
    protected void onResume() {

        BaseLog.log("BaseActivity", "onResume:"+this);
        super.onResume();
        ((BaseApplication)getApplication()).dispatchActivityResumedInner(this);
    }

    @Override
    protected void onPause() {

        BaseLog.log("BaseActivity", "onPause:"+this);
        super.onPause();
        ((BaseApplication)getApplication()).dispatchActivityPausedInner(this);
    }

    @Override
    protected void onStop() {

        BaseLog.log("BaseActivity", "onStop:"+this);
        super.onStop();
        ((BaseApplication)getApplication()).dispatchActivityStoppedInner(this);
    }

    @Override
    protected void onDestroy() {

        BaseLog.log("BaseActivity", "onDestroy:"+this);
        super.onDestroy();
        ((BaseApplication)getApplication()).dispatchActivityDestroyedInner(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        BaseLog.log("BaseActivity", "onSaveInstanceState:"+this);
        // Listeners receive outState after super has filled it, so they can add their own entries
        // to the same bundle.
        super.onSaveInstanceState(outState);
        ((BaseApplication)getApplication()).dispatchActivitySaveInstanceStateInner(this, outState);
    }

    /**
     * This only logs and has no application dispatch. Listeners get saved state from the bundle
     * passed with the created event.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        BaseLog.log("BaseActivity", "onRestoreInstanceState:"+this);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPostResume() {

        BaseLog.log("BaseActivity", "onPostResume:"+this);
        super.onPostResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Codes and data pass through unchanged, after super has routed the result to any fragment
        // that started the request.
        super.onActivityResult(requestCode, resultCode, data);
        ((BaseApplication)getApplication()).dispatchActivityResultInner(this, requestCode, resultCode, data);
    }

    @Override
    public void onUserInteraction() {

        super.onUserInteraction();
        ((BaseApplication)getApplication()).dispatchActivityUserInteractionInner(this);
    }

    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();
        ((BaseApplication)getApplication()).dispatchActivityUserLeaveHintInner(this);
    }
}
